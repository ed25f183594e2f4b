/*
 * Shows one followed user's items in a grid and loads them from the server in pages that grow by
 * PAGE_SIZE. A tap on an item opens a chooser for its link, or asks the activity to show its add
 * dialog. On creation and on pull-to-refresh it asks for the first PAGE_SIZE items for the
 * follow_id argument; scrolling to the end raises pageLimit and asks again, and the response
 * handler appends only the items past those already held. collections, links and itemIds are
 * filled together, so one grid position indexes all three. onCreate must run before the first
 * load, because it sets authToken and pageLimit.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import retrofit2.Retrofit;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.selnonor.coelacanth.activity.FollowCollectionActivity;
import jp.co.selnonor.coelacanth.adapter.FollowCollectionAdapter;
import jp.co.selnonor.coelacanth.api.AccountRequest;
import jp.co.selnonor.coelacanth.api.ItemsResponse;
import jp.co.selnonor.coelacanth.api.UserItemsApi;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class FollowCollectionFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Rebuilt on each successful response while the fragment is attached to an activity.
     */
    private FollowCollectionAdapter adapter;
    @BindView(R.id.root) View mView;
    @BindView(R.id.grid_view_collection) GridViewWithHeaderAndFooter mGridView;
    @BindView(R.id.swipe_refresh_collection) SwipeRefreshLayout mSwipeRefreshLayout;

    private ItemsResponse response;
    /**
     * Inflated again on each successful response; it is added only when a full page came back,
     * which means more items may follow.
     */
    private View footerView;
    /**
     * Number of items asked for in the next request: PAGE_SIZE for a fresh load, then 40, 60 and
     * so on as scrolling reaches the end.
     */
    private Integer pageLimit;
    /**
     * Set by onScroll when it starts a load. It is cleared when a full page adds the footer, on an
     * error status or on failure; a short page leaves it true, so no further pages are fetched.
     */
    private boolean loading;
    private List<AccountRequest> collections;
    private List<String> itemIds;
    private List<String> links;
    private static final Integer PAGE_SIZE = 20;
    private String authToken;
    private int previousFirstItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerOne, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_collection, containerOne, false);
        ButterKnife.bind(this, myView);

        // refresh
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);

        // Runs after the view is laid out, where setRefreshing(true) shows the spinner; pageLimit
        // is still PAGE_SIZE from onCreate, so this is a fresh load.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                // load collection
                loadCollections(pageLimit);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to the first page, so the response handler replaces the
                // lists instead of appending to them.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    pageLimit = PAGE_SIZE;
                    loadCollections(pageLimit);
                }
            }
        });

        return myView;
    }

    /**
     * Turns off clicks on the root view; onItemClick turns them back on before it shows the add
     * dialog.
     */
    public void disableClicks() {
        mView.setClickable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getActivity().getSharedPreferences("token", Activity.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        String credential = token + getString(R.string.merrow_secret);
        authToken = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
        pageLimit = PAGE_SIZE;
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnItemClick(R.id.grid_view_collection)
    void onItemClick(View view, int position) {
        switch(view.getId()) {
            case R.id.collection_add:
                // The root is made clickable again; getActivity() must be a
                // FollowCollectionActivity, or the cast throws.
                mView.setClickable(true);
                ((FollowCollectionActivity) getActivity()).showAddFollowDialog(links.get(position), "", true, new ArrayList<>());
                break;
            default:
                Log.v("FollowCollectionFragment", "default");
                Uri url = Uri.parse(links.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // The link is opened through createShareIntent, so this app is left out of the
                // offered targets.
                startActivity(createShareIntent(getActivity(), intent, "Share your selection"));
                break;
        }
    }

    /**
     * Builds a chooser for wrappedIntent that lists every matching activity except this app's own,
     * sorted by display name. When nothing else matches, it returns a plain chooser.
     */
    public static Intent createShareIntent(Context context, Intent wrappedIntent, CharSequence label) {
        Intent chooserIntent = null;

        // Filter out the calling application from the application which could receive the intent.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(wrappedIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (resInfo.isEmpty())
            chooserIntent = Intent.createChooser(wrappedIntent, label);
        else {
            // Sorting before the filter keeps targetIntents in display-name order, so the first
            // app left after the filter becomes the base intent.
            Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
            List<Intent> targetIntents = new ArrayList<Intent>();

            for (ResolveInfo info : resInfo) {
                if (!context.getApplicationContext().getPackageName().equals(info.activityInfo.packageName)) {
                    // Each copy is pinned to one package and class, so the chooser lists exactly
                    // that activity.
                    Intent targetIntent = new Intent(wrappedIntent);
                    targetIntent.setPackage(info.activityInfo.packageName);
                    targetIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    targetIntents.add(targetIntent);
                }
            }

            // The first remaining target becomes the base intent; the others are offered as extra
            // initial intents.
            // When only this app can take it, the chooser offers the plain intent.
            chooserIntent = Intent.createChooser(targetIntents.isEmpty() ? wrappedIntent : targetIntents.remove(0), label);
            // With a single target, the list is empty after remove(0) and the extra carries no
            // intents.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[] {}));
        }

        return chooserIntent;
    }


    private void loadCollections(final Integer page) {
        // A request for PAGE_SIZE items is a fresh load: the old footer is removed and pageLimit
        // goes back to the first page.
        if (page == PAGE_SIZE) {
            mGridView.removeFooterView(footerView);
            pageLimit = PAGE_SIZE;
        }

        // Loads started by scrolling (page above PAGE_SIZE) run without the spinner; only a fresh
        // load turns it on.
        if (!mSwipeRefreshLayout.isRefreshing() && page == PAGE_SIZE) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // set Timer
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);

        // header
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken)
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });

        // Log
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        clientBuilder.addInterceptor(logging);

        OkHttpClient client = clientBuilder.build();
        // retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(client)
                .build();
        UserItemsApi service = retrofit.create(UserItemsApi.class);

        // follow_id says whose items are fetched; getArguments() must be non-null.
        Log.v("FollowCollectionFragment", getArguments().getString("follow_id"));

        // page goes to the server as text, for example "40" for the second page.
        service.getItemsByUser(getArguments().getString("follow_id"), page.toString())
                .enqueue(new retrofit2.Callback<ItemsResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<ItemsResponse> call, retrofit2.Response<ItemsResponse> response) {
                        if (response.isSuccessful()) {
                            // The current footer is removed before a new one may be added below,
                            // so the grid holds at most one footer.
                            mGridView.removeFooterView(footerView);
                            FollowCollectionFragment.this.response = response.body();
                            // A fresh load replaces the lists; any other answer appends the items
                            // past those the lists hold, since the server answers all the items
                            // up to the count asked for.
                            if (page == PAGE_SIZE) {
                                mGridView.setAdapter(null);
                                collections = new ArrayList<>();
                                links = new ArrayList<>();
                                itemIds = new ArrayList<>();
                            }

                            // Starts at the count already held. With 20 held and 40 returned, i
                            // runs from 20 to 39, so items already shown are not added twice; on a
                            // fresh load the lists are new and i starts at 0.
                            for (int i = collections.size(); i < FollowCollectionFragment.this.response.getItems().size(); i++) {
                                collections.add(new AccountRequest(
                                        FollowCollectionFragment.this.response.getItems().get(i).getImageUrl(),
                                        FollowCollectionFragment.this.response.getItems().get(i).getIconUrl(),
                                        FollowCollectionFragment.this.response.getItems().get(i).getColorRgb(),
                                        FollowCollectionFragment.this.response.getItems().get(i).getTitle(),
                                        FollowCollectionFragment.this.response.getItems().get(i).getDescription(),
                                        FollowCollectionFragment.this.response.getItems().get(i).getDatetime(),
                                        FollowCollectionFragment.this.response.getItems().get(i).getSaved()));
                                links.add(FollowCollectionFragment.this.response.getItems().get(i).getUrl());
                                itemIds.add(FollowCollectionFragment.this.response.getItems().get(i).getItemId());
                            }

                            // The adapter and footer need a context, so they are rebuilt only
                            // while an activity is attached; otherwise the earlier ones stay.
                            if (getActivity() != null) {
                                adapter = new FollowCollectionAdapter(getActivity(), R.layout.list_item_follow_collection, collections);
                                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_footer, null);
                            }

                            if (isAdded()) {
                                // Example: asked for 40 and got 40, so the footer shows and paging
                                // can go on; got 35, so there is no footer and loading stays true.
                                if (mGridView.getFooterViewCount() == 0) {
                                    // The footer is added only when as many items came back as
                                    // were asked for, and loading is cleared so the next scroll to
                                    // the end can fetch.
                                    if (FollowCollectionFragment.this.response.getItems().size() >= page) {
                                        Log.v("getFooterViewCount", mGridView.getFooterViewCount() + "");
                                        mGridView.addFooterView(footerView, null, false);
                                        loading = false;
                                    }
                                }
                            }

                            // Only a fresh load sets the adapter. Later pages leave the grid's
                            // adapter in place; it holds the same collections list, which has just
                            // grown, and invalidateViews redraws the grid.
                            if (page == PAGE_SIZE) {
                                mGridView.setAdapter(adapter); }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            mGridView.invalidateViews();
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ItemsResponse> call, Throwable t) {
                        // A failure clears the spinner, the footer and the loading flag, so a
                        // later scroll or refresh can try again.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mGridView.removeFooterView(footerView);
                        loading = false;
                        if (isAdded()) {
                            Toast.makeText(getActivity(), t + "", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Set on every load; onScroll can start paging once the grid has items.
        mGridView.setOnScrollListener(this);
    }


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0) {
            if (previousFirstItem < firstVisibleItem);
            if (previousFirstItem > firstVisibleItem);
            previousFirstItem = firstVisibleItem;
        }
        // Loads more when the last visible position reaches the total. For example, first 12 plus
        // 9 visible is 21, which is at least a total of 21, so pageLimit becomes 40.
        // firstVisibleItem != 0 keeps a first screen that shows everything from starting a load,
        // and loading stops repeat loads.
        if (firstVisibleItem != 0 && !loading && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
            loading = true;
            pageLimit = pageLimit + PAGE_SIZE;
            Log.v("FollowCollectionFragment", "ITEM_SIZE : " + pageLimit);
            // load more
            loadCollections(pageLimit);
            Log.v("FollowCollectionFragment", "OK!!!!!!!!!!!!!!!!!!!!");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
