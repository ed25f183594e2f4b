/*
 * Shows a grid of items fetched from a server and pages it by asking for a larger count each time,
 * from one of three sources: the full list, one tag's items, or a keyword search. loadCollection
 * and loadKeywordCollection each build a Retrofit client that adds the auth headers. On success
 * they replace or extend the parallel lists collectionItems, shareUrls and itemIds and refresh the
 * grid adapter. onScroll drives paging: at the end of the grid it raises itemCount by PAGE_SIZE
 * and calls the loader that currentKeyword and currentTag select, while isLoading and the footer
 * view gate further requests. Tapping an item opens its URL through a chooser that leaves out this
 * app, or fetches the item's tags; fetchTags can also list tags whose choice reloads the grid.
 * onCreate runs before onCreateView, so the first load reads the authToken and itemCount set
 * there.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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

import com.google.gson.Gson;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.selnonor.coelacanth.api.AccountRequest;
import jp.co.selnonor.coelacanth.api.ItemDetailApi;
import jp.co.selnonor.coelacanth.api.ItemListApi;
import jp.co.selnonor.coelacanth.api.ItemSearchApi;
import jp.co.selnonor.coelacanth.api.ItemsResponse;
import jp.co.selnonor.coelacanth.api.TagItemsApi;
import jp.co.selnonor.coelacanth.api.TagResponse;
import jp.co.selnonor.coelacanth.activity.MainActivity;
import jp.co.selnonor.coelacanth.adapter.CollectionAdapter;
import jp.co.selnonor.coelacanth.dialog.TagItem;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class CollectionFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Items per page and the count of a first-page request; the loaders treat a count equal to
     * this as a fresh start rather than an append.
     */
    private static final Integer PAGE_SIZE = 20;

    /**
     * The activity's floating action button, looked up in onCreateView; onScroll hides and shows
     * it by scroll direction.
     */
    private FloatingActionButton fab;

    /**
     * Rebuilt on every successful load, but only a first-page adapter is attached to the grid.
     */
    private CollectionAdapter gridAdapter;
    /**
     * collectionItems, shareUrls and itemIds are filled in the same loop, so they share length and
     * order. A grid position indexes all three in onItemClick.
     */
    private List<AccountRequest> collectionItems;
    private List<String> shareUrls;
    /**
     * Tags of the item last fetched by fetchTags; the tag dialog reads a tag id back from it by
     * click position.
     */
    private List<TagItem> tagOptions;
    /**
     * Each item's getItemId(), which fetchTags passes to getItem.
     */
    private List<String> itemIds;
    /**
     * Last full-list response; the keyword search keeps its response in a local of the same name
     * instead.
     */
    private ItemsResponse collectionResponse;
    /**
     * Last response of a tag load, whose items sit under getTag().
     */
    private TagResponse tagCollectionResponse;

    /**
     * Base64 of the stored token joined with a string resource, sent as the Bearer value by each
     * request interceptor.
     */
    private String authToken;
    /**
     * Tag of the current listing, empty for the full list; onScroll passes it to loadCollection
     * for later pages.
     */
    private String currentTag;
    /**
     * Search keyword; while not empty, onScroll pages through loadKeywordCollection instead of
     * loadCollection.
     */
    private String currentKeyword;
    /**
     * Set in onScroll to block further page loads. Cleared only on failure, on an unsuccessful
     * response, or when a full answer adds a footer. After a short answer it stays true and paging
     * stops.
     */
    private boolean isLoading;
    /**
     * firstVisibleItem from the previous onScroll call, compared with the new one to tell scroll
     * direction.
     */
    private int previousFirstVisibleItem;
    /**
     * Total count asked of the server: it starts at PAGE_SIZE and onScroll raises it by PAGE_SIZE
     * per page, giving 20, 40, 60 and so on.
     */
    private Integer itemCount;

    /**
     * Inflated anew on each successful load; the previous one is removed first, so the grid holds
     * at most one footer.
     */
    private View footerView;

    /**
     * Views bound by ButterKnife.bind in onCreateView; they are null before that, so no loader can
     * run earlier.
     */
    @BindView(R.id.grid_view_collection)
    GridViewWithHeaderAndFooter mGridView;

    @BindView(R.id.swipe_refresh_collection)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Made clickable while fetchTags runs and set back to false by its callbacks.
     */
    @BindView(R.id.root)
    View mView;

    /**
     * 新しくこのフラグメントのビューを生成し、返します。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xmlファイルをinflateし、ビューを生成
        View v = inflater.inflate(R.layout.fragment_collection, container, false);

        // Binds the @BindView fields and the @OnItemClick handler to the inflated view; every
        // field used below depends on this.
        ButterKnife.bind(this, v);

        //Activityのfabを取得する
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        // Spinner colours for the pull-to-refresh indicator.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);

        // Posted so the spinner is set once the view is attached; the first page then loads the
        // full list with the itemCount that onCreate set to PAGE_SIZE.
        mSwipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                loadCollection("", itemCount);
            }
        });
        //下にスワイプしてリロードし続くコードはリロードが始まるとコールされる
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging and clears any tag or keyword, reloads the first
                // page of the full list, then calls the activity's loadData.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    itemCount = PAGE_SIZE;
                    currentTag = "";
                    currentKeyword = "";
                    loadCollection("", itemCount);

                    ((MainActivity) getActivity()).loadData();
                }
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private preferences file holding the saved token; a missing token reads as an empty
        // string.
        SharedPreferences prefs = getActivity().getSharedPreferences("token", Context.MODE_PRIVATE);

        //サーバー通信時に使う認証用トークンを生成する
        String token = prefs.getString("token", "");
        // NO_WRAP keeps the Base64 output on one line, so it can be sent as a single header value.
        authToken = Base64.encodeToString((token + getString(R.string.merrow_secret)).getBytes(), Base64.NO_WRAP);

        // itemCount, currentTag and currentKeyword get their starting values here; the first load
        // and onScroll read all three.
        itemCount = PAGE_SIZE;
        currentTag = "";
        currentKeyword = "";
        // Lets the fragment add entries to the activity's options menu.
        setHasOptionsMenu(true);
    }

    /**
     * count equal to PAGE_SIZE starts over: the tag is recorded and the result lists are replaced.
     * Any larger count appends the response's items past those the lists already hold, since the
     * server answers the first count items.
     */
    public void loadCollection(final String tagId, final Integer count) {
        // A first-page request drops the old footer before the answer arrives and resets the
        // paging state.
        if (count == PAGE_SIZE) {
            mGridView.removeFooterView(footerView);
            itemCount = PAGE_SIZE;
            currentTag = tagId;
        }
        // Shows the spinner for first-page loads started outside pull-to-refresh, such as from the
        // tag dialog; appended pages load without it.
        if (!mSwipeRefreshLayout.isRefreshing() && count == PAGE_SIZE) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // Each call builds its own client and Retrofit instance, so nothing is shared between
        // loads.
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(15, TimeUnit.SECONDS);
        // Adds a JSON Accept header and the Bearer Authorization header to every request, keeping
        // the original method and body.
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken);
                Request request = builder.method(original.method(), original.body()).build();
                return chain.proceed(request);
            }
        });

        // BASIC logs only the request and response lines, without headers or bodies.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClient.addInterceptor(logging);

        OkHttpClient client = okHttpClient.build();

        // The base URL comes from a string resource; Gson turns the response JSON into the
        // response classes.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(client)
                .build();

        // An empty tag id asks for the full list; any other value asks for that tag's items.
        if(tagId.equals("")) {
            ItemListApi collectionManager = retrofit.create(ItemListApi.class);

            if (!collectionManager.getItems(count.toString()).isExecuted()) {
                collectionManager.getItems(count.toString()).enqueue(new retrofit2.Callback<ItemsResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<ItemsResponse> call, retrofit2.Response<ItemsResponse> response) {
                        // The answer can arrive after the fragment has left its activity, when
                        // getActivity would be null, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // Drops the previous footer; a new one is added below only if this
                            // page came back full.
                            mGridView.removeFooterView(footerView);
                            collectionResponse = response.body();

                            // Prints the response line and then the whole body as JSON to standard
                            // output.
                            System.out.println("CollectionFragment" + response);

                            Gson gson = new Gson();
                            System.out.println("CollectionFragment" + gson.toJson(collectionResponse));

                            if (count == PAGE_SIZE) {
                                // The lists are replaced rather than cleared, so the grid is
                                // detached from the adapter that still holds the old list. The new
                                // adapter is attached below.
                                mGridView.setAdapter(null);

                                collectionItems = new ArrayList<>();
                                shareUrls = new ArrayList<>();
                                itemIds = new ArrayList<>();
                            }

                            // Starts at the current list size, so only items past those already
                            // shown are added. For example, 20 shown and 40 returned appends
                            // indexes 20 to 39; after a reset the lists are empty and every item
                            // is added.
                            for (int i = collectionItems.size(); i < collectionResponse.getItems().size(); i++) {
                                collectionItems.add(new AccountRequest(
                                        collectionResponse.getItems().get(i).getImageUrl(),
                                        collectionResponse.getItems().get(i).getIconUrl(),
                                        collectionResponse.getItems().get(i).getColorRgb(),
                                        collectionResponse.getItems().get(i).getTitle(),
                                        collectionResponse.getItems().get(i).getDescription(),
                                        collectionResponse.getItems().get(i).getDatetime()));
                                shareUrls.add(collectionResponse.getItems().get(i).getUrl());
                                itemIds.add(collectionResponse.getItems().get(i).getItemId());
                            }

                            Log.v("collectionItems", "collectionItems" + collectionItems.size());


                            // A new adapter is created on every response but attached only for the
                            // first page. On later pages the attached adapter shares the same
                            // collectionItems list, so invalidateViews below shows the appended
                            // rows.
                            gridAdapter = new CollectionAdapter(
                                    getActivity(),
                                    R.layout.list_item_collection,
                                    collectionItems
                            );

                            // Inflated without a parent and added to the grid only when the
                            // condition below holds.
                            footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_footer, null);
                            //フッタービューの追加はsetAdapterの前に行う必要がある
                            Log.v("getFooterViewCount", "" + collectionResponse.getItems().size());
                            // The footer goes on only if none is present and the answer came back
                            // full. For example, 40 items asked and 40 answered get a footer and
                            // isLoading is cleared; 27 leave isLoading true, and no further page is
                            // requested.
                            if (mGridView.getFooterViewCount() == 0 && collectionResponse.getItems().size() >= count) {
                                // Added as a non-selectable footer with no data object.
                                mGridView.addFooterView(footerView, null, false);
                                isLoading = false;
                            }
                            // Only a first page attaches the new adapter; an append keeps the
                            // attached one, which reads the same list.
                            if (count == PAGE_SIZE) {
                                mGridView.setAdapter(gridAdapter);
                            }

                            // Redraws the grid so the appended rows and any footer change appear.
                            gridAdapter.notifyDataSetChanged();
                            mGridView.invalidateViews();

                            mSwipeRefreshLayout.setRefreshing(false);

                        } else {
                            // An unsuccessful status keeps the lists and clears isLoading, so the
                            // next scroll to the end starts another request, with itemCount raised
                            // again by PAGE_SIZE.
                            mSwipeRefreshLayout.setRefreshing(false);
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ItemsResponse> call, Throwable t) {
                        // A failure stops the spinner, removes the footer and reopens paging; the
                        // toast shows the exception text only while the fragment is attached.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mGridView.removeFooterView(footerView);
                        isLoading = false;
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "" + t, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            // Tag branch: the same flow as the full list, with items read from the tag object
            // inside the response.
            TagItemsApi collectionManager = retrofit.create(TagItemsApi.class);

            if (!collectionManager.getTagItems(tagId , count.toString()).isExecuted()) {
                collectionManager.getTagItems(tagId , count.toString()).enqueue(new retrofit2.Callback<TagResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<TagResponse> call, retrofit2.Response<TagResponse> response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            mGridView.removeFooterView(footerView);
                            tagCollectionResponse = response.body();

                            System.out.println("CollectionFragment" + response);

                            Gson gson = new Gson();
                            System.out.println("CollectionFragment" + gson.toJson(tagCollectionResponse));

                            if (count == PAGE_SIZE) {
                                mGridView.setAdapter(null);

                                collectionItems = new ArrayList<>();
                                shareUrls = new ArrayList<>();
                                itemIds = new ArrayList<>();
                            }

                            // Same append rule as the full list: the loop skips indexes already
                            // held and reads from the tag's item list.
                            for (int i = collectionItems.size(); i < tagCollectionResponse.getTag().getItems().size(); i++) {
                                collectionItems.add(new AccountRequest(
                                        tagCollectionResponse.getTag().getItems().get(i).getImageUrl(),
                                        tagCollectionResponse.getTag().getItems().get(i).getIconUrl(),
                                        tagCollectionResponse.getTag().getItems().get(i).getColorRgb(),
                                        tagCollectionResponse.getTag().getItems().get(i).getTitle(),
                                        tagCollectionResponse.getTag().getItems().get(i).getDescription(),
                                        tagCollectionResponse.getTag().getItems().get(i).getDatetime()));
                                shareUrls.add(tagCollectionResponse.getTag().getItems().get(i).getUrl());
                                itemIds.add(tagCollectionResponse.getTag().getItems().get(i).getItemId());
                            }

                            Log.v("getFooterViewCount", "" + tagCollectionResponse.getTag().getItems().size());

                            gridAdapter = new CollectionAdapter(
                                    getActivity(),
                                    R.layout.list_item_collection,
                                    collectionItems
                            );

                            footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_footer, null);
                            //フッタービューの追加はsetAdapterの前に行う必要がある
                            Log.v("collectionItems", "getTag().getItems * " + tagCollectionResponse.getTag().getItems().size());
                            // Footer and isLoading follow the same full-page rule as the full
                            // list, so a short tag page stops further paging.
                            if (mGridView.getFooterViewCount() == 0 && tagCollectionResponse.getTag().getItems().size() >= count) {
                                Log.v("getFooterViewCount", "" + mGridView.getFooterViewCount());
                                mGridView.addFooterView(footerView, null, false);
                                isLoading = false;
                            }
                            if (count == PAGE_SIZE) {
                                mGridView.setAdapter(gridAdapter);
                            }

                            gridAdapter.notifyDataSetChanged();
                            mGridView.invalidateViews();

                            mSwipeRefreshLayout.setRefreshing(false);

                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<TagResponse> call, Throwable t) {
                        // Same failure handling as the full-list branch.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mGridView.removeFooterView(footerView);
                        isLoading = false;
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "" + t, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
        // グリッドビューにスクロールリスナーを登録する
        mGridView.setOnScrollListener(this);
    }

    /**
     * itemId is passed to getItem. mView is made clickable while the request runs,
     * and every callback path sets it back to false.
     */
    public void fetchTags(final String itemId, final boolean isShare) {
        mView.setClickable(true);

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(5, TimeUnit.SECONDS);
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken);
                Request request = builder.method(original.method(), original.body()).build();
                return chain.proceed(request);
            }
        });

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClient.addInterceptor(logging);

        OkHttpClient client = okHttpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(client)
                .build();

        // Asks the detail endpoint for one item by its id.
        ItemDetailApi detailService = retrofit.create(ItemDetailApi.class);

        // The detail answer uses the same ItemsResponse shape, and only its first item is read.
        detailService.getItem(itemId).enqueue(new retrofit2.Callback<ItemsResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ItemsResponse> call, retrofit2.Response<ItemsResponse> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    ItemsResponse item = response.body();

                    System.out.println("CollectionFragment" + response);

                    Gson gson = new Gson();
                    System.out.println("CollectionFragment" + gson.toJson(item));

                    // Rebuilt on each answer. Each tag's id goes into the name and its display
                    // name into the key, so getName later yields the id that loadCollection sends.
                    tagOptions = new ArrayList<>();
                    for (int i = 0; i < item.getItems().get(0).getTags().size(); i++) {
                        TagItem el = new TagItem();
                        el.setName(item.getItems().get(0).getTags().get(i).getTagId().toString());
                        el.setKey(item.getItems().get(0).getTags().get(i).getTagName());
                        tagOptions.add(el);
                    }

                    // Dialog labels are the tag names prefixed with '#', in tagOptions order, so a
                    // click position maps back to its entry.
                    String[] list = new String[tagOptions.size()];
                    for(int i = 0; i < list.length; i++) {
                        list[i]= "#" + tagOptions.get(i).getKey();
                    }

                    // Share mode hands the item id and its tags to the activity's showItemDialog;
                    // otherwise a tag list opens here.
                    if(isShare) {
                        ((MainActivity) getActivity()).showItemDialog(null, itemId, false, tagOptions);
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Tag")
                                .setItems(list, new DialogInterface.OnClickListener() {
                                    @Override
                                    //dialog：押されたボタンを管理しているオブジェクト
                                    //which：押されたボタンが何番目かを表す数字
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reloads the grid from its first page, filtered by the
                                        // chosen tag's id.
                                        loadCollection(tagOptions.get(which).getName(), PAGE_SIZE);
                                    }
                                })
                                .show();
                    }

                    // Released after the dialog is shown or handed to the activity.
                    mView.setClickable(false);
                } else {
                    mView.setClickable(false);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ItemsResponse> call, Throwable t) {
                // A failure also stops the refresh spinner and shows the exception text while the
                // fragment is attached.
                mSwipeRefreshLayout.setRefreshing(false);
                mView.setClickable(false);

                if (isAdded()) {
                    Toast.makeText(getActivity(), "" + t, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Keyword search with the same paging as loadCollection: a count of PAGE_SIZE starts over and
     * records the keyword, and a larger count appends. currentTag is left as it was.
     */
    public void loadKeywordCollection(final String keyword, final Integer count) {
        if (count == PAGE_SIZE) {
            mGridView.removeFooterView(footerView);
            itemCount = PAGE_SIZE;
            currentKeyword = keyword;
        }
        if (!mSwipeRefreshLayout.isRefreshing() && count == PAGE_SIZE) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // Client and headers built as in loadCollection.
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(15, TimeUnit.SECONDS);
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken);
                Request request = builder.method(original.method(), original.body()).build();
                return chain.proceed(request);
            }
        });

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClient.addInterceptor(logging);

        OkHttpClient client = okHttpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(client)
                .build();

        // Recorded for every count, so onScroll keeps paging through search while the keyword is
        // not empty.
        currentKeyword = keyword;

        ItemSearchApi collectionManager = retrofit.create(ItemSearchApi.class);

        if (!collectionManager.searchItems(keyword, count.toString()).isExecuted()) {
            collectionManager.searchItems(keyword, count.toString()).enqueue(new retrofit2.Callback<ItemsResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ItemsResponse> call, retrofit2.Response<ItemsResponse> response) {
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        mGridView.removeFooterView(footerView);
                        // A local of the same name, so the collectionResponse field keeps the last
                        // full-list response.
                        ItemsResponse collectionResponse = response.body();

                        if (count == PAGE_SIZE) {
                            mGridView.setAdapter(null);

                            collectionItems = new ArrayList<>();
                            shareUrls = new ArrayList<>();
                            itemIds = new ArrayList<>();
                        }

                        // Same append loop as loadCollection, starting from the current list size.
                        for (int i = collectionItems.size(); i < collectionResponse.getItems().size(); i++) {
                            collectionItems.add(new AccountRequest(
                                    collectionResponse.getItems().get(i).getImageUrl(),
                                    collectionResponse.getItems().get(i).getIconUrl(),
                                    collectionResponse.getItems().get(i).getColorRgb(),
                                    collectionResponse.getItems().get(i).getTitle(),
                                    collectionResponse.getItems().get(i).getDescription(),
                                    collectionResponse.getItems().get(i).getDatetime()));
                            shareUrls.add(collectionResponse.getItems().get(i).getUrl());
                            itemIds.add(collectionResponse.getItems().get(i).getItemId());
                        }

                        Log.v("collectionItems", "collectionItems" + collectionItems.size());

                        gridAdapter = new CollectionAdapter(
                                getActivity(),
                                R.layout.list_item_collection,
                                collectionItems
                        );

                        footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_footer, null);
                        // Same footer and isLoading rule as in loadCollection: a short page leaves isLoading
                        // true.
                        if (mGridView.getFooterViewCount() == 0 && collectionResponse.getItems().size() >= count) {
                            Log.v("getFooterViewCount", "" + mGridView.getFooterViewCount());
                            mGridView.addFooterView(footerView, null, false);
                            isLoading = false;
                        }
                        // As in loadCollection, only a first page attaches the adapter.
                        if (count == PAGE_SIZE) {
                            mGridView.setAdapter(gridAdapter);
                        }

                        gridAdapter.notifyDataSetChanged();
                        mGridView.invalidateViews();

                        mSwipeRefreshLayout.setRefreshing(false);

                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ItemsResponse> call, Throwable t) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mGridView.removeFooterView(footerView);
                    isLoading = false;
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + t, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ButterKnife binds this to grid item clicks; position indexes itemIds and shareUrls together.
     */
    @OnItemClick(R.id.grid_view_collection)
    void onItemClick(View view, int position) {
        // A click on the view with id collection_tag fetches that item's tags in share mode; any
        // other click opens the item's URL.
        switch(view.getId()) {
            case R.id.collection_tag :
                fetchTags(itemIds.get(position), true);
                break;
            default :
                // The item URL is opened through a chooser that leaves this app out.
                Uri uri = Uri.parse(shareUrls.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(createShareChooser(getActivity(), intent, "Share your selection"));
                break;
        }
    }

    //自アプリを除いたチューザーを生成する
    public static Intent createShareChooser(Context context, Intent target, CharSequence title) {
        // Lists the activities that can take the intent as a default action.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
        Intent result;
        // With no handler, the result is a plain chooser on the original intent.
        if (activities.isEmpty()){
            result = Intent.createChooser(target, title);
        } else {
            // Sorted by display label so the handlers appear in name order.
            Collections.sort(activities, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
            List<Intent> others = new ArrayList<>();
            // Each handler outside this app gets a copy of the intent aimed at its exact activity.
            for (ResolveInfo resolve: activities){
                if (!context.getApplicationContext().getPackageName().equals(resolve.activityInfo.packageName)) {
                    Intent iTarget = new Intent(target);
                    iTarget.setPackage(resolve.activityInfo.packageName);
                    iTarget.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
                    others.add(iTarget);
                }
            }
            // When only this app can take it, the chooser offers the plain intent.
            result = Intent.createChooser(others.isEmpty() ? target : others.remove(0), title);
            // The remaining copies are offered as extra entries. For example, handlers A, B and
            // this app give a chooser on A's intent with B as an initial intent.
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, others.toArray(new Parcelable[]{}));
        }
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty grid skips this check. Otherwise scrolling down hides the fab and scrolling up
        // shows it.
        if (totalItemCount != 0) {
            if (previousFirstVisibleItem < firstVisibleItem) {
                fab.hide();
            }
            if (previousFirstVisibleItem > firstVisibleItem) {
                fab.show();
            }
            previousFirstVisibleItem = firstVisibleItem;
        }

        //最後の要素までスクロールした状態で次のページを読み込む
        if (firstVisibleItem != 0 && !isLoading && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
            // Set before the request so further scroll events at the end don't start another one.
            isLoading = true;
            // For example, 40 shown and the end reached sends a count of 60; the server returns
            // its first 60 items and the loader appends indexes 40 to 59.
            itemCount = itemCount + PAGE_SIZE;
            Log.v("CollectionFragment", "ITEM_SIZE : " + itemCount);
            // A non-empty keyword takes priority over the tag.
            if (currentKeyword.equals("")) {
                loadCollection(currentTag, itemCount);
            } else {
                loadKeywordCollection(currentKeyword, itemCount);
            }
            Log.v("CollectionFragment", "OK!!!!!!!!!!!!!!!!!!!!");
        }
    }
    /**
     * Required by the listener interface; scroll state changes are not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
