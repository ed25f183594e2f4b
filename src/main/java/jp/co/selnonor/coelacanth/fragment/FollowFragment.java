/*
 * Shows a grid of timeline items fetched over HTTP with a bearer token, grows it a page at a time
 * on scroll, and on tap opens a user's page or the item's URL. onCreate builds the token and the
 * starting page size, and onCreateView posts the first load. loadFollowCollection builds a client
 * per call; its callback rebuilds or extends timelines, the adapter and the footer. pageLimit,
 * loading and footerView are shared by the scroll listener and that callback, both on the main
 * thread.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.selnonor.coelacanth.activity.MainActivity;
import jp.co.selnonor.coelacanth.adapter.FollowAdapter;
import jp.co.selnonor.coelacanth.api.TimelineApi;
import jp.co.selnonor.coelacanth.api.TimelineItem;
import jp.co.selnonor.coelacanth.api.TimelineResponse;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Second page of the main pager: the timeline of the users I follow. Paged like
 * FollowCollectionFragment: pageLimit is the total item count requested, growing by PAGE_SIZE on
 * each scroll to the end; a refresh or loadFollowCollection(PAGE_SIZE) starts over.
 */
public class FollowFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Page size and reset marker: a count equal to it means a fresh first page.
     */
    private static final Integer PAGE_SIZE = 20;

    private GridViewWithHeaderAndFooter mGridView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private FollowAdapter adapter;
    private List<TimelineItem> timelines;
    private View footerView;
    /**
     * Total number of items requested so far: 20 at first, 40 after one scroll to the end, 60
     * after two.
     */
    private Integer pageLimit;
    /**
     * Set when a scroll starts a load. It is cleared only by a failure, an error status or a full
     * answer, so after a scroll-started load a short answer leaves it set and no later scroll asks
     * again.
     */
    private boolean loading;
    private String authToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_view_collection);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_collection);
        mGridView.setOnItemClickListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);

        // Posted so the spinner and the first load run after the view is attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                // pageLimit is already PAGE_SIZE from onCreate, so this first call takes the reset
                // path.
                loadFollowCollection(pageLimit);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a refresh with the spinner showing restarts from the first page.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    pageLimit = PAGE_SIZE;
                    loadFollowCollection(pageLimit);
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getActivity().getSharedPreferences("token", Activity.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        String credential = token + getString(R.string.merrow_secret);
        // The stored token is joined with the app's secret string resource and Base64-encoded on
        // one line; AppTest.call builds its header the same way.
        authToken = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
        pageLimit = PAGE_SIZE;
    }

    /**
     * A tap on the row's user area opens that user's page; a tap anywhere else opens the item's URL.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TimelineItem item = timelines.get(position);
        switch (view.getId()) {
            case R.id.follow_user:
                // Every timeline user is one I follow.
                ((MainActivity) getActivity()).openFollowCollection(item.getUserId(), item.getUserName(), item.getUserImageUrl(), true);
                break;
            default:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                // The view intent is wrapped in the chooser from
                // CollectionFragment.createShareChooser instead of being started directly.
                startActivity(CollectionFragment.createShareChooser(getActivity(), intent, "Share your selection"));
                break;
        }
    }

    /**
     * count equal to PAGE_SIZE starts over and replaces the list; a larger count appends.
     */
    public void loadFollowCollection(final int count) {
        // A first-page count drops the footer and resets pageLimit before the request, so a
        // refresh during deep paging starts again at 20.
        if (count == PAGE_SIZE) {
            mGridView.removeFooterView(footerView);
            pageLimit = PAGE_SIZE;
        }

        if (!mSwipeRefreshLayout.isRefreshing() && count == PAGE_SIZE) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // A new client and Retrofit instance are built on every call; connecting gives up after 15
        // seconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Every request gets the JSON Accept header and the bearer token, and keeps its
                // method and body.
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken)
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added after the auth interceptor, so the logged request is the one that is sent; BASIC
        // logs only the request and response lines.
        clientBuilder.addInterceptor(logging);

        OkHttpClient client = clientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(client)
                .build();
        TimelineApi service = retrofit.create(TimelineApi.class);

        // count is sent as a string and is the whole window size, not an offset.
        service.getTimelines(String.valueOf(count))
                .enqueue(new retrofit2.Callback<TimelineResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<TimelineResponse> call, retrofit2.Response<TimelineResponse> response) {
                        // Retrofit on Android delivers this on the main thread, the same thread as
                        // onScroll, so loading needs no locking.
                        if (response.isSuccessful()) {
                            mGridView.removeFooterView(footerView);
                            List<TimelineItem> received = response.body().getTimelines();
                            // A first page clears the adapter and starts a new list. Later, with
                            // 20 items held and count 40, an answer of 40 adds items 20 to 39, and
                            // an answer of 15 adds none.
                            if (count == PAGE_SIZE) {
                                mGridView.setAdapter(null);
                                timelines = new ArrayList<>();
                            }
                            // The server answers all the items up to count: only those past the list's end are new.
                            timelines.addAll(received.subList(Math.min(timelines.size(), received.size()), received.size()));

                            // The adapter and footer are rebuilt only while an activity is
                            // attached; otherwise the previous ones stay.
                            if (getActivity() != null) {
                                adapter = new FollowAdapter(getActivity(), R.layout.list_item_follow, timelines);
                                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_footer, null);
                            }

                            // A full answer gets the footer and lets the next scroll to the end load more.
                            if (isAdded() && mGridView.getFooterViewCount() == 0 && received.size() >= count) {
                                // The footer goes on only when none is shown and the answer filled
                                // the whole count. For count 40, an answer of 40 adds it and
                                // re-allows paging, while 35 leaves the footer off and loading
                                // unchanged.
                                mGridView.addFooterView(footerView, null, false);
                                loading = false;
                            }

                            // Only a first page attaches the new adapter; on later pages the grid
                            // keeps the adapter it already has.
                            if (count == PAGE_SIZE) {
                                mGridView.setAdapter(adapter);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            mGridView.invalidateViews();
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            // An error status stops the spinner and re-allows paging, but leaves
                            // the list and footer as they were.
                            mSwipeRefreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<TimelineResponse> call, Throwable t) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A network failure also drops the footer, and it toasts the throwable's
                        // text only while the fragment is added.
                        mGridView.removeFooterView(footerView);
                        loading = false;
                        if (isAdded()) {
                            Toast.makeText(getActivity(), t + "", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Set after each request is queued, so scroll paging can start only once the first load
        // has been asked for.
        mGridView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requiring firstVisibleItem not to be 0 keeps a list that fits on one screen from paging:
        // with 20 rows all visible, the first row is 0 and nothing loads.
        if (firstVisibleItem != 0 && !loading && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
            loading = true;
            // The window grows by one page, from 20 to 40, and the request asks for all 40 again.
            pageLimit = pageLimit + PAGE_SIZE;
            Log.v("FollowFragment", "ITEM_SIZE : " + pageLimit);
            loadFollowCollection(pageLimit);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
