/*
 * Hosts the main screen of a bookmark-style app: a two-page pager for the user's collection and
 * the users they follow, a drawer per page, a shared search bar and a floating button. Every
 * server call builds its own Retrofit client whose interceptor adds a Bearer header from
 * authToken, which onCreate derives before anything else. loadData fetches tags and follows into
 * parallel arrays; their callbacks rebuild the drawer menus and search adapters, and menu item ids
 * index those arrays. A chain of one-time TapTargetView tutorials, each gated by a boolean in
 * default SharedPreferences, walks the user through opening the drawer, adding an item and
 * following someone.
 */
package jp.co.selnonor.coelacanth.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getkeepsafe.taptargetview.MarginViewTapTarget;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.selnonor.coelacanth.adapter.MainPagerAdapter;
import jp.co.selnonor.coelacanth.adapter.TagSuggestionsAdapter;
import jp.co.selnonor.coelacanth.adapter.UserSuggestionsAdapter;
import jp.co.selnonor.coelacanth.api.FollowListApi;
import jp.co.selnonor.coelacanth.api.FollowsResponse;
import jp.co.selnonor.coelacanth.api.ItemCreateApi;
import jp.co.selnonor.coelacanth.api.ItemDeleteApi;
import jp.co.selnonor.coelacanth.api.ItemTagsRequest;
import jp.co.selnonor.coelacanth.api.ItemsResponse;
import jp.co.selnonor.coelacanth.api.MeApi;
import jp.co.selnonor.coelacanth.api.PushRegistration;
import jp.co.selnonor.coelacanth.api.TagCreateApi;
import jp.co.selnonor.coelacanth.api.TagListApi;
import jp.co.selnonor.coelacanth.api.TagResponse;
import jp.co.selnonor.coelacanth.api.UrlTagsRequest;
import jp.co.selnonor.coelacanth.api.UserResponse;
import jp.co.selnonor.coelacanth.api.UserSearchApi;
import jp.co.selnonor.coelacanth.dialog.EditTextCallback;
import jp.co.selnonor.coelacanth.dialog.TagDialogListener;
import jp.co.selnonor.coelacanth.dialog.TagItem;
import jp.co.selnonor.coelacanth.dialog.TagPanelAware;
import jp.co.selnonor.coelacanth.dialog.TutorialCallback;
import jp.co.selnonor.coelacanth.dialog.ui.EditTextEx;
import jp.co.selnonor.coelacanth.dialog.ui.TagEditDialog;
import jp.co.selnonor.coelacanth.drawer.NavigationDrawerToggle;
import jp.co.selnonor.coelacanth.fragment.CollectionFragment;
import jp.co.selnonor.coelacanth.fragment.FollowFragment;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the selection listener for both navigation views; the actual handling of a chosen entry
 * happens in the drawer toggle's onPendingItemSelected override built in setupDrawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Full-screen view made visible when the search opens from the FAB; tapping it closes the
     * search again, and onSearchViewClosed hides it.
     */
    @BindView(R.id.lock)
    View mLockView;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.fab)
    FloatingActionButton mFloatingActionButton;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view_tag)
    NavigationView mNavigationViewTag;
    @BindView(R.id.nav_view_user)
    NavigationView mNavigationViewUser;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.search_view)
    MaterialSearchView mSearchView;
    /**
     * Used by the tutorial completion step and addItemByUrl to log events; set in onCreate before
     * any callback can fire.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Base64 of the stored token joined with a string resource, computed once in onCreate and read
     * on every request by the interceptors, so it must be set before loadData runs.
     */
    private String authToken;
    /**
     * Parallel to tagNames and tagCounts and rebuilt together in loadData; a tag's index here is
     * also the item id of its drawer menu entry.
     */
    private String[] tagIds;
    private String[] tagNames;
    /**
     * Holds display text for the drawer badges, capped at "99+", not raw numbers.
     */
    private String[] tagCounts;
    /**
     * Parallel to followNames and followIcons; the index is the item id used in the follow drawer
     * menu.
     */
    private String[] followIds;
    private String[] followNames;
    private String[] followIcons;
    /**
     * The user* fields cache the first user from the MeApi response and are forwarded as extras to
     * SettingsActivity.
     */
    private String userName;
    private String userEmail;
    private String userPassword;
    private String userMediaId;
    private String userIconUrl;
    private String userCoverUrl;
    private NavigationDrawerToggle drawerToggle;
    private MainPagerAdapter pagerAdapter;
    /**
     * Order matches pager positions: index 0 is the collection page, index 1 the follow page, and
     * the fragment lookups by ":0" and ":1" depend on it.
     */
    private CharSequence[] tabTitles = new CharSequence[]{
            "collection",
            "follow"
    };
    private TagSuggestionsAdapter tagAdapter;
    private UserSuggestionsAdapter userAdapter;
    /**
     * Parallel arrays filled from the latest user search response and consumed by
     * setupUserAdapter.
     */
    private String[] searchUserNames;
    private String[] searchUserIds;
    private String[] searchUserIcons;
    private boolean[] searchUserFollowed;
    /**
     * Each TagItem stores the tag id as its name and the tag name as its key; onTagsChanged sends
     * the keys to the server.
     */
    private List<TagItem> tagItems;
    /**
     * Created once in setupAddTagDialog and reused for every add and edit, so showItemDialog
     * resets its listeners and contents each time.
     */
    private TagEditDialog itemDialog;
    /**
     * These four views are found inside whichever navigation view's header was last refreshed by
     * loadNavigationUser.
     */
    private CircleImageView userIconView;
    private ImageView coverImageView;
    /**
     * True while a tutorial step that targets the drawer or search is on screen; onBackPressed
     * then swallows the back key so the step cannot be dismissed.
     */
    private boolean tutorialInProgress = false;
    private TextView userNameView;
    private TextView userAccountView;

    private Drawable tagTabIcon;
    private Drawable userTabIcon;

    /**
     * Third add-item step: marks step 2 done and, if step 3 is still pending, registers a show
     * listener so the target is drawn once the dialog's AlertDialog exists. Back from the URL
     * field or any dismissal moves on to showAddItemTagTutorial.
     */
    private void showAddItemUrlTutorial() {
        markTutorialShown("tutorial_add_item2");
        if (!isTutorialShown("tutorial_add_item3")) {
            itemDialog.setShowListener(new TagPanelAware() {
                @Override
                public void attachPanel(final TagEditDialog editDialog) {

                    // getDialog is only non-null once the dialog fragment has built its window,
                    // which is why this runs inside the show listener rather than directly.
                    final AlertDialog alertDialog = (AlertDialog) editDialog.getDialog();
                    if (alertDialog != null) {
                        TapTargetView.showFor(alertDialog, createTutorialTarget(editDialog.getUrlView(), getString
                                (R.string.tutorial_add_item_title3), getString(R.string.tutorial_add_item_desc3), getResources
                                ().getDimension(R.dimen.dialog_url_margin)).outerCircleColor(R.color.colorAccent).titleTextSize(20).descriptionTextSize(14).drawShadow(true).cancelable(false)
                                .tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView tutorial) {
                                super.onTargetClick(tutorial);

                                final EditTextEx urlEditText = (EditTextEx) editDialog.getUrlView().findViewById(R.id.UrlEditText);
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                //フォーカスしたときにキーボードを自動でオープンする
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                urlEditText.requestFocus();

                                //URLのバックボタンを押したときの処理
                                urlEditText.setEditTextCallbackTutorial(new EditTextCallback() {
                                    @Override
                                    public void onEditTextBack() {

                                        //TagTutorialを出すメソッドを呼ぶ
                                        showAddItemTagTutorial();
                                    }
                                });
                                //何らかの理由で閉じた時の処理
                                editDialog.setDismissListener(new TutorialCallback() {
                                    @Override
                                    public void onTutorialDismissed() {
                                        showAddItemTagTutorial();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fourth step: marks step 3 done and, if step 4 is pending, points at the tag area of the open
     * dialog. Tapping opens the tag editor and focuses its text field; back or dismissal continues
     * to showAddItemDoneTutorial.
     */
    private void showAddItemTagTutorial() {
        markTutorialShown("tutorial_add_item3");
        if (!isTutorialShown("tutorial_add_item4")) {
            // Unlike step 3 this runs after the dialog is already shown, so the AlertDialog can be
            // read directly; if it is null nothing is drawn and the chain stops here.
            final AlertDialog alertDialog = (AlertDialog) itemDialog.getDialog();
            if (alertDialog != null) {
                TapTargetView.showFor(alertDialog, createTutorialTarget(itemDialog.getItemTagView(), getString
                        (R.string.tutorial_add_item_title4), getString(R.string.tutorial_add_item_desc4), getResources().getDimension
                        (R.dimen.dialog_tag_margin)).outerCircleColor(R.color.colorAccent).titleTextSize(20).descriptionTextSize(14).drawShadow(true).cancelable(false).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView tutorial) {
                        super.onTargetClick(tutorial);

                        itemDialog.showTagEditor();
                        //タグ入力欄を選択状態にして入力画面をオープン
                        final EditTextEx tagEditText = (EditTextEx) itemDialog.getItemTagView().findViewById(R.id.TagEditText);
                        tagEditText.requestFocus();

                        //タグのバックボタンを押したときの処理
                        tagEditText.setEditTextCallbackTutorial(new EditTextCallback() {
                            @Override
                            public void onEditTextBack() {
                                //AddDoneDialogを出す
                                showAddItemDoneTutorial();
                            }
                        });
                        //何らかの理由で閉じた時の処理
                        itemDialog.setDismissListener(new TutorialCallback() {
                            @Override
                            public void onTutorialDismissed() {
                                showAddItemDoneTutorial();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Final add-item step: marks step 4 done and targets the dialog's OK button. Tapping it
     * presses OK for the user, which submits the item through the confirm listener, then logs
     * tutorial_complete_item and marks step 5 so the chain never restarts.
     */
    private void showAddItemDoneTutorial() {
        markTutorialShown("tutorial_add_item4");
        if (!isTutorialShown("tutorial_add_item5")) {
            final AlertDialog alertDialog = (AlertDialog) itemDialog.getDialog();
            if (alertDialog != null) {
                TapTargetView.showFor(alertDialog, TapTarget.forView(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), getString(R.string.tutorial_add_item_title5), getString(R.string
                        .tutorial_add_item_desc5)).outerCircleColor(R.color.colorAccent).titleTextSize(20).descriptionTextSize(14).drawShadow(true).cancelable(false).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView tutorial) {
                        super.onTargetClick(tutorial);
                        //チュートリアルが終わったらFirebaseにログを飛ばす
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        Bundle bundle = new Bundle();
                        firebaseAnalytics.logEvent("tutorial_complete_item", bundle);
                        Log.v("Analytics", "tutorial_complete_item");
                        markTutorialShown("tutorial_add_item5");
                    }
                });
            }
        }
    }

    /**
     * First follow step, shown on switching to page 1 while tutorial_add_follow1 is unset. Tapping
     * the FAB target opens the search and hides the keyboard, then moves on to
     * showFollowSearchTutorial, which is what marks this step done.
     */
    private void showFollowTutorial() {
        if (!isTutorialShown("tutorial_add_follow1")) {
            TapTargetView.showFor(this, TapTarget.forView(mFloatingActionButton, getString(R.string.tutorial_follow_user_title1), getString
                    (R.string.tutorial_follow_user_desc1)).outerCircleColor(R.color.colorAccent).titleTextSize(20).descriptionTextSize(14).drawShadow(true).cancelable(false).tintTarget(false).transparentTarget(false), new TapTargetView
                    .Listener() {
                @Override
                public void onTargetClick(TapTargetView tutorial) {
                    super.onTargetClick(tutorial);
                    showFollowSearchTutorial();
                    mSearchView.showSearch();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }
    }

    /**
     * Second follow step: targets the search text field and sets tutorialInProgress so back is
     * ignored meanwhile. Tapping it clicks the FAB, which shows the lock view and search, focuses
     * the field and clears the flag.
     */
    private void showFollowSearchTutorial() {
        markTutorialShown("tutorial_add_follow1");
        if (!isTutorialShown("tutorial_add_follow2")) {
            tutorialInProgress = true;
            final EditText searchTextView = (EditText) mSearchView.findViewById(R.id.searchTextView);
            TapTargetView.showFor(this, createTutorialTarget(searchTextView, getString(R.string.tutorial_follow_user_title2), getString(R
                    .string
                    .tutorial_follow_user_desc2), getResources().getDimension(R.dimen.search_follow_margin)).outerCircleColor(R.color.colorAccent).titleTextSize
                    (20).descriptionTextSize(14).drawShadow(true).cancelable(false).tintTarget(true).transparentTarget(false), new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView tutorial) {
                    super.onTargetClick(tutorial);
                    mFloatingActionButton.performClick();
                    searchTextView.requestFocus();
                    tutorialInProgress = false;
                }
            });

        }
    }

    /**
     * Wraps the view in a MarginViewTapTarget so the highlight is offset by the given dimension,
     * e.g. R.dimen.dialog_url_margin for the URL field.
     */
    private TapTarget createTutorialTarget(View view, CharSequence title, CharSequence contentText, float margin) {
        return new MarginViewTapTarget(view, title, contentText,margin);
    }

    /**
     * Reloads the collection page for one tag; position and tagName are accepted for the callers'
     * convenience but only tagId and the default page size are passed on. An empty tagId is what
     * the "all" menu entry sends.
     */
    private void showCollectionForTag(int position, String tagId, String
            tagName) {
        //ViewPagerの0番目のフラグメントを既定のタグで取得する
        ((CollectionFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).loadCollection
                (tagId, getResources().getInteger(R.integer.default_item_size));
    }

    /**
     * Both navigation views route here, so each call to setupTagNavigation or setupUserNavigation
     * issues its own MeApi request.
     */
    private void refreshNavigation(View nv) {
        loadNavigationUser(nv);
    }

    /**
     * Called on every non-empty change of the search text while the follow page is active; each
     * call sends its own request and the response that arrives replaces all four searchUser
     * arrays.
     */
    private void loadSearchUsers(final String q) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //タイムアウトの設定
        builder.connectTimeout(15, TimeUnit.SECONDS);
        //REST APIとのコミュニケーションフェーズでtokenを付与する
        builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Authorization", "Bearer " + authToken)
                                .method(original.method(), original.body());
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });
        final OkHttpClient client = builder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        Retrofit retrofit = retrofitBuilder
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create()).client(client)
                .build();
        retrofit.create(UserSearchApi.class)
                .searchUsers(q)
                .enqueue(new Callback<UserResponse>() {

                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        if (response.isSuccessful()) {
                            UserResponse userResponse = response.body();
                            // All four arrays get the same length as the user list so index i
                            // describes one user across them; an empty list yields empty arrays
                            // and an empty adapter.
                            searchUserNames = new String[userResponse
                                    .getUsers().size()];
                            searchUserIds = new String[userResponse
                                    .getUsers().size()];
                            searchUserIcons = new String[userResponse
                                    .getUsers().size()];
                            searchUserFollowed = new boolean[userResponse
                                    .getUsers().size()];
                            for (int i = 0; i < userResponse.getUsers().size(); i++) {
                                searchUserNames[i] = userResponse.getUsers().get(i).getUserName();
                                searchUserIds[i] = userResponse.getUsers().get(i).getUserId();
                                searchUserIcons[i] = userResponse.getUsers().get(i).getUserImageUrl();
                                searchUserFollowed[i] = userResponse.getUsers().get(i).isFollowed();
                            }
                            setupUserAdapter();
                        } else {
                            Log.d("RETROFIT_TEST", "error_code" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Posts a new item and, on success, logs add_item, reloads tags and follows so badge counts
     * change, and reloads the full collection. A connect timeout of 5 seconds is used here,
     * shorter than the 15 used for reads.
     */
    private void addItemByUrl(UrlTagsRequest request) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //タイムアウトの設定
        builder.connectTimeout(5, TimeUnit.SECONDS);
        //REST APIとのコミュニケーションフェーズでtokenを付与する
        builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Authorization", "Bearer " + authToken)
                                .method(original.method(), original.body());
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });
        final OkHttpClient client = builder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        Retrofit retrofit = retrofitBuilder
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create()).client(client)
                .build();
        retrofit.create(ItemCreateApi.class)
                .postItem(request)
                .enqueue(new Callback<ItemsResponse>() {
                    @Override
                    public void onResponse(Call<ItemsResponse> call, Response<ItemsResponse> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(MainActivity.this, "Success", Toast.LENGTH_LONG).show();
                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("add_item", bundle);
                            Log.v("Analytics", "add_item");
                            loadData();
                            refreshCollection();
                        } else {
                            Log.v("MainActivity", "response.code" + response.code());
                            // Status codes are mapped to fixed messages: 500 is shown as an
                            // invalid URL, 400 as already added, and any other failure as a retry
                            // request.
                            if (response.code() == 500) {
                                Toast.makeText(MainActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                            } else if (response.code() == 400) {
                                Toast.makeText(MainActivity.this, "error : Already added", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                                // Marking step 5 here means the final tutorial step is treated as
                                // finished even though the add failed.
                                markTutorialShown("tutorial_add_item5");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ItemsResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Replaces an existing item's tags; on success only loadData runs, so drawer counts update
     * while the collection page is not reloaded here.
     */
    private void updateItemTags(ItemTagsRequest itemRequest) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //タイムアウトの設定
        builder.connectTimeout(5, TimeUnit.SECONDS);

        //REST APIとのコミュニケーションフェーズでtokenを付与する
        builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Authorization", "Bearer " + authToken)
                                .method(original.method(), original.body());
                        Request request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });

        // build!
        final OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        Retrofit retrofit = retrofitBuilder
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create()).client(client)
                .build();
        retrofit.create(TagCreateApi.class)
                .postItemTags(itemRequest)
                .enqueue(new Callback<ItemsResponse>() {
                    @Override
                    public void onResponse(Call<ItemsResponse> call, Response<ItemsResponse> response) {
                        if (response.isSuccessful()) {
                            loadData();
                            Toast.makeText(MainActivity.this, "Success", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ItemsResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Submitting text on the collection page runs a keyword search in page 0; returning false
     * leaves the search view's own handling in place. Typing alone triggers nothing.
     */
    private MaterialSearchView.OnQueryTextListener tagSearchListener = new MaterialSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            Log.v("MainActivity", "onQueryTextSubmit :" + query);
            ((CollectionFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).loadKeywordCollection(query,
                    getResources().getInteger(R.integer.default_item_size));

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * Installs the tag listener, the tag suggestions adapter and a click handler that closes the
     * search and opens the chosen tag's collection, using the adapter's value as the tag id.
     */
    private void setupTagSearch(final TagSuggestionsAdapter adapter) {
        mSearchView.setOnQueryTextListener(tagSearchListener);
        mSearchView.setAdapter(adapter);
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSearchView.closeSearch();
                showCollectionForTag(position, adapter.getValue(position), adapter.getName(position));
            }

        });
    }

    /**
     * On the follow page each keystroke searches users; clearing the text removes the adapter so
     * stale suggestions disappear.
     */
    private MaterialSearchView.OnQueryTextListener userSearchListener = new MaterialSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.length() > 0) {
                loadSearchUsers(newText);
            }else {
                mSearchView.setAdapter(null);
            }
            return false;
        }

    };

    /**
     * Called with null when switching to the follow page, so no suggestions show until
     * loadSearchUsers supplies a new adapter.
     */
    private void setupUserSearch(final UserSuggestionsAdapter adapter) {
        mSearchView.setOnQueryTextListener(userSearchListener);
        mSearchView.setAdapter(adapter);
    }

    /**
     * Returns the first ImageButton child of the toolbar, which is the drawer toggle's navigation
     * button, or null if the toolbar has none; showDrawerTutorial targets it.
     */
    private View findNavigationButton(Toolbar toolbarView) {
        for (int i = 0; i < toolbarView.getChildCount(); i++) {
            if (toolbarView.getChildAt(i) instanceof ImageButton) return toolbarView.getChildAt(i);
        }
        return null;
    }

    /**
     * Fetches the signed-in user, caches the profile fields, mirrors publish state and image URLs
     * into default preferences, and fills the header of the given navigation view. Only the first
     * user in the response is read.
     */
    private void loadNavigationUser(final View nv) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //タイムアウトの設定
        builder.connectTimeout(15, TimeUnit.SECONDS);

        //REST APIとのコミュニケーションフェーズでtokenを付与する
        builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Authorization", "Bearer " + authToken)
                                .method(original.method(), original.body());
                        Request request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });

        // build!
        final OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        Retrofit retrofit = retrofitBuilder
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create()).client(client)
                .build();
        retrofit.create(MeApi.class)
                .getMe()
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        if (response.isSuccessful()) {
                            UserResponse userResponse = response.body();
                            userName = userResponse.getUsers().get(0).getUserName();
                            userEmail = userResponse.getUsers().get(0).getEmail();
                            userPassword = userResponse.getUsers().get(0).getPassword();
                            userMediaId = userResponse.getUsers().get(0).getMediaId();
                            userIconUrl = userResponse.getUsers().get(0).getUserImageUrl();
                            userCoverUrl = userResponse.getUsers().get(0).getCoverImageUrl();

                            // A push registration payload is built only for the tag drawer so it
                            // happens once per loadData, not again for the follow drawer; here it
                            // is serialised and logged.
                            if (nv.getId() == R.id.nav_view_tag) {
                                PushRegistration pushRegistration = new PushRegistration(userResponse.getUsers().get(0).getUserId(),
                                        FirebaseInstanceId.getInstance().getToken(), packageNames);
                                Log.v("MainActivity", new Gson().toJson(pushRegistration) + "");
                            }

                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            //公開・非公開の状態に応じた処理*プライベート設定のスイッチを変える
                            Log.v("MainActivity", userResponse.getUsers().get(0).isPublished() + "");
                            // private_mode is stored as the inverse of isPublished, e.g. a
                            // published account writes false; the settings screen's switch reads
                            // this key.
                            if (userResponse.getUsers().get(0).isPublished()) {
                                sharedPref.edit().putBoolean("private_mode", false).apply();
                            } else {
                                sharedPref.edit().putBoolean("private_mode", true).apply();
                            }
                            sharedPref.edit().putString("icon_url", userIconUrl).apply();
                            sharedPref.edit().putString("cover_url", userCoverUrl).apply();

                            if (nv != null) {
                                coverImageView = (ImageView) nv.findViewById(R.id.nav_user_cover);
                                userIconView = (CircleImageView) nv.findViewById(R.id.nav_user_icon);
                                userNameView = (TextView) nv.findViewById(R.id.nav_user_name);
                                userAccountView = (TextView) nv.findViewById(R.id.nav_user_account);
                                // An empty cover URL leaves the header's existing cover image as
                                // is, while an empty icon URL falls back to the not_set_icon
                                // drawable.
                                if (coverImageView != null && !userCoverUrl.isEmpty()) {
                                    Picasso.with(MainActivity.this)
                                            .load(userCoverUrl)
                                            .fit()
                                            .centerCrop()
                                            .into(coverImageView);
                                }
                                if (userNameView != null) {
                                    userNameView.setText(userName);

                                }
                                if (userAccountView != null) {
                                    userAccountView.setText(userEmail);
                                }
                                if (userIconView != null) {
                                    if (!userIconUrl.isEmpty()) {
                                        Picasso.with(MainActivity.this)
                                                .load(userIconUrl)
                                                .placeholder(R.drawable.not_set_icon)
                                                .fit()
                                                .centerCrop()
                                                .into(userIconView);
                                    } else {
                                        Picasso.with(MainActivity.this)
                                                .load(R.drawable.not_set_icon)
                                                .into(userIconView);
                                    }
                                }
                            }
                        } else {
                            Log.d("RETROFIT_TEST", "error_code" + response.code());
                        }

                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Passed to PushRegistration in loadNavigationUser; no assignment appears in this class.
     */
    ArrayList<String> packageNames;


    /**
     * Deletes one item by id after the user confirms in showItemDialog; on success it reloads tags
     * and follows and the full collection, the same refresh addItemByUrl performs.
     */
    private void deleteItem(String itemId) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //タイムアウトの設定
        builder.connectTimeout(5, TimeUnit.SECONDS);

        //REST APIとのコミュニケーションフェーズでtokenを付与する
        builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Authorization", "Bearer " + authToken)
                                .method(original.method(), original.body());
                        Request request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });

        // build!
        final OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        Retrofit retrofit = retrofitBuilder
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create()).client(client)
                .build();
        retrofit.create(ItemDeleteApi.class)
                .deleteItem(itemId)
                .enqueue(new Callback<ItemsResponse>() {
                    @Override
                    public void onResponse(Call<ItemsResponse> call, Response<ItemsResponse> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(MainActivity.this, "Success", Toast.LENGTH_LONG).show();
                            loadData();
                            refreshCollection();
                        } else {
                            Toast.makeText(MainActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ItemsResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Missing keys read as false, so every tutorial step counts as pending on a fresh install.
     */
    private boolean isTutorialShown(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isTutorialShown = sharedPref.getBoolean(key, false);
        Log.v("getPreferenceBooted", "getPreferenceBooted:" + isTutorialShown);
        return isTutorialShown;
    }

    /**
     * commit writes synchronously, so the flag is stored before the next step checks a later key.
     */
    private void markTutorialShown(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.edit().putBoolean(key, true).commit();
    }

    /**
     * Rebuilds the tag drawer from the current tag arrays: an add-item entry, an "all" entry, one
     * entry per tag with a count badge, then settings. Fixed entries use string resource ids as
     * item ids, while tag entries use their array index, which onPendingItemSelected relies on.
     */
    private void setupTagNavigation() {
        mNavigationViewTag.getHeaderView(0);
        refreshNavigation(mNavigationViewTag);
        mNavigationViewTag.getMenu().clear();

        Menu menu = mNavigationViewTag.getMenu();
        menu.add(1, R.string.add_item, 0, getString(R.string.add_item));
        menu.getItem(menu.size() - 1).setIcon(R.drawable.ic_bookmark_plus_outline_white_24dp);
        menu.add(2, R.string.all, 0, getString(R.string.all));
        menu.getItem(menu.size() - 1).setIcon(R.drawable.ic_tag_outline_white_24dp);
        // tagNames and tagCounts must have equal length here; both are sized from the same
        // response in loadData.
        for (int i = 0; i < tagNames.length; i++) {
            View count = LayoutInflater.from(this).inflate(R.layout.nav_menu_badge, null);
            TextView countText = (TextView) count.findViewById(R.id.badge_text);
            countText.setText(tagCounts[i]);
            menu.add(2, i, 0, tagNames[i])
                    .setActionView(count)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.getItem(menu.size() - 1).setIcon(R.drawable.ic_tag_outline_white_24dp);
        }
        menu.add(3, R.string.settings, 0, getString(R.string.settings));
        menu.getItem(menu.size() - 1).setIcon(R.drawable.ic_settings_white_24dp);
        mNavigationViewTag.setNavigationItemSelectedListener(this);
        // Run after the menu exists because showTagNavTutorial later targets the drawer's first
        // touchable view.
        showDrawerTutorial();
    }

    /**
     * Rebuilds the follow drawer with one entry per followed user, whose item id is its index in
     * the follow arrays, followed by settings.
     */
    private void setupUserNavigation() {
        mNavigationViewUser.getHeaderView(0);
        refreshNavigation(mNavigationViewUser);
        mNavigationViewUser.getMenu().clear();
        Menu menu = mNavigationViewUser.getMenu();
        for (int i = 0; i < followNames.length; i++) {
            menu.add(1, i, 0, followNames[i]);
            menu.getItem(menu.size() - 1).setIcon(R.drawable.ic_account_white_24dp);
        }
        menu.add(2, R.string.settings, 0, getString(R.string.settings));
        menu.getItem(menu.size() - 1).setIcon(R.drawable.ic_settings_white_24dp);
        mNavigationViewUser.setNavigationItemSelectedListener(this);
    }

    /**
     * Suggestion names and ids come straight from the tag arrays, so the adapter must be rebuilt
     * whenever loadData replaces them.
     */
    private void setupTagAdapter() {
        tagAdapter = new TagSuggestionsAdapter(
                getApplicationContext(),
                tagNames,
                tagIds,
                getResources().getDrawable(R.drawable.ic_tag_outline_grey600_24dp),
                false
        );
        setupTagSearch(tagAdapter);
    }

    /**
     * Reloads page 0 with an empty tag id, the same request the "all" drawer entry makes.
     */
    private void refreshCollection() {
        ((CollectionFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).loadCollection
                ("",
                        getResources().getInteger(R.integer.default_item_size));
    }

    /**
     * Page 1 is looked up by the ":1" tag form; offscreen page limit 3 keeps it alive while page 0
     * is showing.
     */
    private void refreshFollowList() {
        ((FollowFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1"))
                .loadFollowCollection(getResources().getInteger(R.integer.default_item_size));
    }

    /**
     * Builds suggestions from the four searchUser arrays; choosing one clears the query and opens
     * that user's collection with their current follow state.
     */
    private void setupUserAdapter() {
        userAdapter = new UserSuggestionsAdapter(
                getApplicationContext(),
                searchUserNames,
                searchUserIds,
                searchUserIcons,
                searchUserFollowed
        );
        mSearchView.setAdapter(userAdapter);
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSearchView.setQuery("", false);
                openFollowCollection(userAdapter.getUserId(position),
                        userAdapter.getName(position),
                        userAdapter.getIconUrl(position),
                        userAdapter.isChecked(position)
                );
            }

        });
    }

    /**
     * Tints the search icons and wires visibility: while the search is open the FAB is hidden and
     * the drawer is locked closed, and closing it restores both and hides the lock view.
     */
    private void setupSearchView() {
        Drawable closeicon = getResources().getDrawable(R.drawable.ic_action_navigation_close_inverted);
        closeicon.setColorFilter(getResources().getColor(R.color.searchCloseColor), PorterDuff.Mode.SRC_ATOP);
        mSearchView.setCloseIcon(closeicon);
        Drawable backicon = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        backicon.setColorFilter(getResources().getColor(R.color.searchArrowColor), PorterDuff.Mode.SRC_ATOP);
        mSearchView.setBackIcon(backicon);
        mSearchView.setHint("Search for items or tags");
        mSearchView.setVoiceSearch(false);
        mSearchView.setEllipsize(true);
        mSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                mFloatingActionButton.hide();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onSearchViewClosed() {
                mLockView.setVisibility(View.INVISIBLE);
                mFloatingActionButton.show();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
    }

    /**
     * Creates the toggle that links toolbar, drawer and item selection. Opening the drawer may
     * continue the add-item tutorial, and closing it may open the add dialog for the tutorial's
     * next step.
     */
    private void setupDrawer() {
        drawerToggle = new NavigationDrawerToggle(
                this,
                mDrawerLayout,
                mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                showTagNavTutorial();
            }

            @Override
            protected void onPendingItemSelected(View v, MenuItem menuItem) {
                Log.v("MainActivity", menuItem.getItemId() + ":2131230847");
                switch (menuItem.getItemId()) {
                    case R.string.add_item:
                        showItemDialog(null, "", true, new ArrayList<TagItem>());
                        break;
                    case R.string.all:
                        showCollectionForTag(0, "", "");
                        break;
                    case R.string.help:
                        Toast.makeText(MainActivity.this, "I'm sorry. I haven't set that page yet.", Toast.LENGTH_LONG).show();
                        break;
                    case R.string.settings:
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("user_email", userEmail);
                        intent.putExtra("user_pass", userPassword);
                        intent.putExtra("user_icon", userIconUrl);
                        intent.putExtra("user_cover", userCoverUrl);
                        intent.putExtra("user_media_id", userMediaId);
                        // Request code 998 is matched in onActivityResult to reload data after
                        // settings closes.
                        startActivityForResult(intent, 998);
                        overridePendingTransition(R.anim.slide_in_from_bottom, android.R.anim.fade_out);
                        break;
                    // Non-resource ids are array indexes, so the current page decides which arrays
                    // to read; for example the third tag entry has id 2 and opens tagIds[2], while
                    // on page 1 id 2 opens the third followed user.
                    default:
                        if (mViewPager.getCurrentItem() == 0) {
                            showCollectionForTag(menuItem.getItemId(), tagIds[menuItem.getItemId()], tagNames[menuItem.getItemId()]);
                        } else if (mViewPager.getCurrentItem() == 1) {
                            openFollowCollection(followIds[menuItem.getItemId()],
                                    followNames[menuItem.getItemId()],
                                    followIcons[menuItem.getItemId()],
                                    true);
                        }
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Log.v("MainActivity", "Closeしました");
                // While step 2 is pending, closing the drawer opens an empty add dialog so the URL
                // step can follow.
                if (!isTutorialShown("tutorial_add_item2")) {
                    showItemDialog(null, "", true, new ArrayList<TagItem>());
                }
            }

        };

        // syncState after registration draws the toolbar icon in the drawer's current open or
        // closed state.
        mDrawerLayout.setDrawerListener(drawerToggle);

        drawerToggle.syncState();
    }


    /**
     * Sets up the two pages and syncs tabs to them; page changes swap drawer, search behaviour and
     * hint. A limit of 3 keeps both fragments in memory so the tag lookups always find them.
     */
    private void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabTitles, tabTitles.length);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Called once up front because onPageSelected does not fire for the initial page.
        selectTagTab();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Only one navigation view is visible at a time, matching the page, so the drawer
            // always shows that page's menu.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectTagTab();
                        mNavigationViewUser.setVisibility(View.INVISIBLE);
                        mNavigationViewTag.setVisibility(View.VISIBLE);
                        setupTagSearch(tagAdapter);
                        mSearchView.setHint("Search for items or tags");
                        showFabIfHidden();
                        break;
                    case 1:
                        selectUserTab();
                        mNavigationViewTag.setVisibility(View.INVISIBLE);
                        mNavigationViewUser.setVisibility(View.VISIBLE);
                        setupUserSearch(null);
                        mSearchView.setHint("Search for users");
                        showFabIfHidden();
                        showFollowTutorial();
                        break;
                }
            }
        });
    }

    private void showFabIfHidden() {
        if (!mFloatingActionButton.isShown()) {
            mFloatingActionButton.show();
        }
    }

    /**
     * Tints the collection tab icon with the enabled colour and the follow tab icon with the
     * disabled colour; selectUserTab does the reverse.
     */
    private void selectTagTab() {

        tagTabIcon = getResources().getDrawable(R.drawable.ic_bookmark_check_white_24dp);
        tagTabIcon.setColorFilter(getResources().getColor(R.color.enableColor), PorterDuff.Mode.SRC_ATOP);
        mTabLayout.getTabAt(0).setIcon(tagTabIcon);

        userTabIcon = getResources().getDrawable(R.drawable.ic_account_star_white_24dp);
        userTabIcon.setColorFilter(getResources().getColor(R.color.disableColor), PorterDuff.Mode.SRC_ATOP);
        mTabLayout.getTabAt(1).setIcon(userTabIcon);
    }

    private void selectUserTab() {
        tagTabIcon = getResources().getDrawable(R.drawable.ic_bookmark_check_white_24dp);
        tagTabIcon.setColorFilter(getResources().getColor(R.color.disableColor), PorterDuff.Mode.SRC_ATOP);
        mTabLayout.getTabAt(0).setIcon(tagTabIcon);

        userTabIcon = getResources().getDrawable(R.drawable.ic_account_star_white_24dp);
        userTabIcon.setColorFilter(getResources().getColor(R.color.enableColor), PorterDuff.Mode.SRC_ATOP);
        mTabLayout.getTabAt(1).setIcon(userTabIcon);
    }

    /**
     * First add-item step, run each time the tag drawer is rebuilt until tutorial_add_item1 is
     * set; tapping the toolbar button opens the drawer, whose open callback continues the chain.
     */
    private void showDrawerTutorial() {
        if (!isTutorialShown("tutorial_add_item1")) {
            TapTargetView.showFor(this, TapTarget.forView(findNavigationButton(mToolbar)
                    , getString(R.string.tutorial_add_item_title1)
                    , getString(R.string.tutorial_add_item_desc1))
                    .outerCircleColor(R.color.colorAccent)
                    .titleTextSize(20)
                    .descriptionTextSize(14)
                    .drawShadow(true)
                    .cancelable(false)
                    .tintTarget(false)
                    .transparentTarget(false)
                    , new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView tutorial) {
                            super.onTargetClick(tutorial);
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
            );
        }
    }

    /**
     * Second step: marks step 1 done and, if step 2 is pending, targets the drawer's first
     * touchable view, the add-item entry. Tapping closes the drawer, and onDrawerClosed then opens
     * the add dialog.
     */
    private void showTagNavTutorial() {
        markTutorialShown("tutorial_add_item1");
        if (!isTutorialShown("tutorial_add_item2")) {
            tutorialInProgress = true;
            // getTouchables is read while the drawer is open; if the menu had no touchable views
            // get(0) would throw, so this depends on setupTagNavigation having added entries.
            TapTargetView.showFor(this, createTutorialTarget(mNavigationViewTag.getTouchables().get(0)
                    , getString(R.string.tutorial_add_item_title2)
                    , getString(R.string.tutorial_add_item_desc2), getResources().getDimension(R.dimen.add_item_margin))
                    .outerCircleColor(R.color.colorAccent)
                    .titleTextSize(20)
                    .descriptionTextSize(14)
                    .drawShadow(true)
                    .cancelable(false)
                    .tintTarget(true)
                    .transparentTarget(false)
                    , new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView tutorial) {
                            super.onTargetClick(tutorial);
                            mDrawerLayout.closeDrawer(Gravity.START);
                            tutorialInProgress = false;
                        }
                    }
            );
        }
    }

    /**
     * Opens the follow-collection screen with the user's details and the current tag arrays;
     * request code 997 lets onActivityResult refresh follow data when it returns with RESULT_OK.
     */
    public void openFollowCollection(String userId, String followName, String followImage, boolean followStatus) {
        Intent intent = new Intent(MainActivity.this, FollowCollectionActivity.class);
        intent.putExtra("follow_id", userId);
        intent.putExtra("follow_name", followName);
        intent.putExtra("follow_icon", followImage);
        intent.putExtra("follow_status", followStatus);
        intent.putExtra("tag_id_array", tagIds);
        intent.putExtra("tag_name_array", tagNames);
        startActivityForResult(intent, 997);
        overridePendingTransition(R.anim.slide_in_from_bottom, android.R.anim.fade_out);
    }

    /**
     * Prepares the shared dialog for add or edit and shows it. The show listener is cleared first
     * so a tutorial hook from an earlier add does not fire again; in add mode
     * showAddItemUrlTutorial may register a new one.
     */
    public void showItemDialog(String url, final String itemId, final boolean isAdd, List<TagItem> selectedTags) {
        itemDialog.setShowListener(null);
        itemDialog.setSelectedTags(selectedTags);
        itemDialog.setUserTags(tagItems);
        itemDialog.setUrlText(url);
        itemDialog.setAddMode(isAdd);
        Log.v("MainActivity", itemId);
        itemDialog.setConfirmListener(new TagDialogListener() {
            @Override
            public void onTagsChanged(List<TagItem> list, List<TagItem> userList, String url) {
                // Keys from both lists are merged in order, selected tags first then user tags,
                // with no removal of duplicates.
                List<String> tagList = new ArrayList<>();
                for (TagItem item : list) {
                    tagList.add(item.getKey());
                    Log.v("MainActivity", item.getKey());
                }
                for (TagItem item : userList) {
                    tagList.add(item.getKey());
                    Log.v("MainActivity", item.getKey());
                }
                if (isAdd) {
                    UrlTagsRequest urlRequest = new UrlTagsRequest();
                    urlRequest.setTagsName(tagList);
                    urlRequest.setUrl(url);
                    Pattern p = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = p.matcher(url);
                    if (matcher.find()) {
                        matcher.group(0).toString();
                        Log.v("MainActivity", matcher.group(0).toString());
                        addItemByUrl(urlRequest);
                    } else {
                        Toast.makeText(MainActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                    }

                } else {
                    ItemTagsRequest request = new ItemTagsRequest();
                    request.setTagsName(tagList);
                    request.setItemId(itemId);
                    updateItemTags(request);
                }
            }

            @Override
            public void onReset() {

            }
        });
        // Only edit mode gets a delete action, guarded by a confirmation dialog before deleteItem
        // runs.
        if (isAdd) {
            itemDialog.setTitle(getString(R.string.add_item));
            itemDialog.setDeleteListener(null);
        } else {
            itemDialog.setTitle(getString(R.string.edit_item));
            itemDialog.setDeleteListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Item delete")
                            .setMessage("Delete selected item?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteItem(itemId);
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .show();
                }
            });
        }
        itemDialog.show(this.getSupportFragmentManager(), "fragment_dialog");
        if (isAdd) {

            Log.v("MainActivity", "isAdd");
            showAddItemUrlTutorial();
        } else {
            Log.v("MainActivity", "isEdit");
        }
    }

    /**
     * Returning true marks the item as selected; the drawer is closed with the item attached so
     * the action runs in onPendingItemSelected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerToggle.closeDrawerWith(mDrawerLayout, Gravity.START, item);
        return true;
    }


    /**
     * Fetches tags and follows with two independent calls on one client; their callbacks may
     * arrive in either order and each rebuilds only its own arrays, adapter and drawer.
     */
    public void loadData() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //タイムアウトの設定
        builder.connectTimeout(15, TimeUnit.SECONDS);

        //REST APIとのコミュニケーションフェーズでtokenを付与する
        builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Authorization", "Bearer " + authToken)
                                .method(original.method(), original.body());
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });

        // build!
        final OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        Retrofit retrofit = retrofitBuilder
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create()).client(client)
                .build();
        retrofit.create(TagListApi.class)
                .getTags()
                .enqueue(new Callback<TagResponse>() {
                    @Override
                    public void onResponse(Call<TagResponse> call, Response<TagResponse> response) {
                        if (response.isSuccessful()) {
                            TagResponse tagResponse = response.body();
                            tagIds = new String[tagResponse
                                    .getTags().size()];
                            tagNames = new String[tagResponse
                                    .getTags().size()];
                            tagCounts = new String[tagResponse
                                    .getTags().size()];
                            tagItems = new ArrayList<TagItem>();

                            Gson gson = new Gson();
                            String contentJson = gson.toJson(response.body());
                            System.out.println("response.getTags: " + contentJson);

                            for (int i = 0; i < tagResponse.getTags().size(); i++) {
                                tagIds[i] = tagResponse.getTags().get(i).getTagId().toString();
                                tagNames[i] = tagResponse.getTags().get(i).getTagName();
                                Log.v("MainActivity", "tagId : " + tagIds[i]);
                                Log.v("MainActivity", "tagName : " + tagNames[i]);
                                // Counts above 99 are capped for the badge, e.g. 150 becomes "99+"
                                // while 42 stays "42".
                                if (tagResponse.getTags().get(i).getCount() > 99) {
                                    tagCounts[i] = "99+";
                                } else {
                                    tagCounts[i] = tagResponse.getTags().get(i).getCount().toString();
                                }
                                TagItem item = new TagItem();
                                item.setName(tagIds[i]);
                                item.setKey(tagNames[i]);
                                tagItems.add(item);
                            }

                            // The tag suggestion adapter is installed in the search view only
                            // while the collection page is active; on page 0 switching back calls
                            // setupTagSearch with it.
                            if (mViewPager.getCurrentItem() == 0) {
                                setupTagAdapter();
                            }
                            setupTagNavigation();
                        } else {
                            Log.d("RETROFIT_TEST", "error_code" + response.code());
                        }

                    }

                    @Override
                    public void onFailure(Call<TagResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                    }
                });
        retrofit.create(FollowListApi.class).getFollows().enqueue(new Callback<FollowsResponse>() {

            @Override
            public void onResponse(Call<FollowsResponse> call, Response<FollowsResponse> response) {
                if (response.isSuccessful()) {
                    FollowsResponse followsResponse = response.body();
                    followNames = new String[followsResponse
                            .getFollows().size()];
                    followIds = new String[followsResponse
                            .getFollows().size()];
                    followIcons = new String[followsResponse
                            .getFollows().size()];
                    for (int i = 0; i < followsResponse.getFollows().size(); i++) {
                        followNames[i] = followsResponse.getFollows().get(i).getUsername();
                        followIds[i] = followsResponse.getFollows().get(i).getUserId();
                        followIcons[i] = followsResponse.getFollows().get(i).getImageUrl();
                    }

                    // When the follow page is active, the user suggestion adapter is rebuilt from
                    // the searchUser arrays before the follow drawer is rebuilt.
                    if (mViewPager.getCurrentItem() == 1) setupUserAdapter();
                    setupUserNavigation();
                }
            }

            @Override
            public void onFailure(Call<FollowsResponse> call, Throwable t) {
                Toast.makeText(MainActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The lock view acts as a tap-outside area: tapping it closes the search, while the FAB shows
     * the lock view and opens the search.
     */
    @OnClick({R.id.lock, R.id.fab})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock:
                mSearchView.closeSearch();
                break;
            case R.id.fab:
                mLockView.setVisibility(View.VISIBLE);
                mSearchView.showSearch();
                break;
        }

    }

    /**
     * Order matters: views are bound and authToken computed before loadData, and its callbacks run
     * later on the main thread after the drawer, pager and dialog set up below exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Subscribes this install to the "all" messaging topic on every launch.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        //トークンの取得
        SharedPreferences sharedPref = getSharedPreferences("token", MODE_PRIVATE);
        // The stored token and the string resource are concatenated and the bytes Base64-encoded;
        // for example "ab" + "cd" gives "abcd", encoded as "YWJjZA==".
        String token = sharedPref.getString("token", "");
        String merrowSecret = getString(R.string.merrow_secret);
        //Stringのtokenと　merrowSecretをbase64でエンコードしてauthTokenを生成する

        String mergedToken = token + merrowSecret;

        byte[] data = mergedToken.getBytes();

        // Base64.DEFAULT：　 改行含む複数行になる
        // Base64.NO_WRAP:  　改行なし
        authToken = Base64.encodeToString(data, Base64.NO_WRAP);
        loadData();

        setupSearchView();
        setupDrawer();
        setupViewPager();
        setupAddTagDialog();

    }

    /**
     * Builds the single reusable add/edit dialog; it is not cancelable, so it closes only through
     * its buttons.
     */
    public void setupAddTagDialog() {
        itemDialog = new TagEditDialog();
        itemDialog.setCancelable(false);
        itemDialog.setUrlHint("http://www.example.com");
        itemDialog.setTagHint(getString(R.string.add_tags));
        itemDialog.setPositiveText("OK");
        itemDialog.setNegativeText("CANCEL");
        itemDialog.setDeleteText("DELETE");
    }

    /**
     * Request code 998 returns from settings and reloads data; 997 returns from a follow
     * collection, keeping the keyboard open if search is still open on cancel, or closing search
     * and refreshing follows on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //settingから帰ってきた場合
        if (requestCode == 998) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            loadData();
        } else if (requestCode == 997 && resultCode == RESULT_CANCELED) {
            Log.v("Search", "Search : " + mSearchView.isSearchOpen());
            if (mSearchView.isSearchOpen()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
        else if (requestCode == 997 && resultCode == RESULT_OK) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mSearchView.closeSearch();
            loadData();
            refreshFollowList();
        }

        Log.v("code", "requestCode : " + requestCode);
        Log.v("code", "resultCode : " + resultCode);
    }


    /**
     * Back first closes an open drawer, then an open search, and otherwise leaves the activity;
     * while tutorialInProgress is true the first two cases consume the key without closing
     * anything.
     */
    @Override
    public void onBackPressed() {
        Log.v("MainActivity", "isOpenDrawer : " + tutorialInProgress);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            if (!tutorialInProgress) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        } else if (mSearchView.isSearchOpen()) {
            if (!tutorialInProgress) {
                mSearchView.closeSearch();
            }
        } else {
            super.onBackPressed();
        }
    }


}
