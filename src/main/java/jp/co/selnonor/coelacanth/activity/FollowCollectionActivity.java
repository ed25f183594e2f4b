/*
 * Shows another user's collection: a header with that user's name, icon and follow state taken
 * from the launching intent, and a FollowCollectionFragment below it that receives the user's id.
 * The follow button goes through onClick to toggleFollow, which either posts a follow or sends a
 * delete, then on success flips the `following` flag, redraws the icons and sets RESULT_OK.
 * showAddFollowDialog reuses the one TagEditDialog built in onCreate to let the user submit a URL
 * with tags, which addFollowItem posts. Both network paths send the token built in onCreate as a
 * bearer header, so onCreate must run before any request.
 */
package jp.co.selnonor.coelacanth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.selnonor.coelacanth.api.FollowApi;
import jp.co.selnonor.coelacanth.api.FollowDeleteApi;
import jp.co.selnonor.coelacanth.api.Follower;
import jp.co.selnonor.coelacanth.api.FollowsResponse;
import jp.co.selnonor.coelacanth.api.ItemCreateApi;
import jp.co.selnonor.coelacanth.api.ItemsResponse;
import jp.co.selnonor.coelacanth.api.UrlTagsRequest;
import jp.co.selnonor.coelacanth.dialog.TagDialogListener;
import jp.co.selnonor.coelacanth.dialog.TagItem;
import jp.co.selnonor.coelacanth.dialog.TagPanelAware;
import jp.co.selnonor.coelacanth.dialog.ui.EditTextEx;
import jp.co.selnonor.coelacanth.dialog.ui.TagEditDialog;
import jp.co.selnonor.coelacanth.fragment.FollowCollectionFragment;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FollowCollectionActivity extends AppCompatActivity {

    @BindView(R.id.follow_user_icon)
    CircleImageView followUserIconImageView;

    @BindView(R.id.follow_button)
    ImageButton followButton;

    @BindView(R.id.follow_status)
    ImageView statusImageView;

    @BindView(R.id.follow_account)
    ImageView accountImageView;

    @BindView(R.id.follow_user_name)
    TextView followUserNameTextView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Local copy of the follow state shown in the header; onClick reads it to choose between
     * follow and unfollow, and it changes only after a successful response.
     */
    private boolean following;
    /**
     * Base64 of the stored login token joined with a string resource, built in onCreate and sent
     * as the Bearer value by both request interceptors.
     */
    private String token;
    /**
     * Parallel to tagNames: index i in one array pairs with index i in the other.
     */
    private String[] tagIds;
    private String[] tagNames;
    /**
     * Built from the two intent arrays in onCreate and handed to the add dialog as the user's
     * tags.
     */
    private List<TagItem> tags;
    /**
     * Single dialog instance created by setupAddDialog and reconfigured on every
     * showAddFollowDialog call.
     */
    private TagEditDialog inputDialog;
    /**
     * Launching intent, kept so click handlers can read follow_name and follow_id later.
     */
    private Intent followIntent;
    private FirebaseAnalytics analytics;

    private final String logTag = "FollowCollectionActivity";

    @OnClick(R.id.follow_button)
    void onClick(View v) {

        Log.v(logTag, "followed :" + following);

        // The follow button is the only view bound to this handler, so it is the only case.
        switch (v.getId()) {
            case R.id.follow_button:
                // Unfollowing asks for confirmation first, while following is sent at once; the
                // dialog's OK handler reads `following` at the moment it is tapped.
                if (following) {
                    new AlertDialog.Builder(this)
                            .setTitle("Unfollow")
                            .setMessage("Stop following " + followIntent.getStringExtra("follow_name") + "?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passing true makes toggleFollow send the delete request.
                                    toggleFollow(followIntent.getStringExtra("follow_id"), following);
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .show();
                } else {
                    toggleFollow(followIntent.getStringExtra("follow_id"), following);

                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_collection);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        analytics = FirebaseAnalytics.getInstance(this);

        // Falls back to an empty token when none has been saved under the "token" key.
        SharedPreferences pref = getSharedPreferences("token", MODE_PRIVATE);
        String token = pref.getString("token", "");
        String merrowSecret = getString(R.string.merrow_secret);
        // NO_WRAP keeps the encoded value on one line, because a line break inside the
        // Authorization header would make the header invalid.
        this.token = Base64.encodeToString((token + merrowSecret).getBytes(), Base64.NO_WRAP);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        upArrow.setColorFilter(getResources().getColor(R.color.drawerArrowColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // With the title cleared, only the custom header views show in the toolbar.
        getSupportActionBar().setTitle(null);

        followIntent = getIntent();
        followUserNameTextView.setText(followIntent.getStringExtra("follow_name"));

        // An empty icon URL falls back to the placeholder drawable; the extra itself must be
        // present, since a null string here would throw.
        if (!followIntent.getStringExtra("follow_icon").isEmpty()) {
            Picasso.with(this)
                    .load(followIntent.getStringExtra("follow_icon"))
                    .placeholder(R.drawable.not_set_icon)
                    .fit()
                    .centerCrop()
                    .into(followUserIconImageView);

        } else {
            Picasso.with(this)
                    .load(R.drawable.not_set_icon)
                    .into(followUserIconImageView);
        }

        // The icons and the flag both read the same extra with a default of false, so they start
        // out matching.
        updateFollowIcons(followIntent.getBooleanExtra("follow_status", false));
        following = followIntent.getBooleanExtra("follow_status", false);

        // The dialog has to exist before showAddFollowDialog can configure and show it.
        setupAddDialog();

        tagIds = followIntent.getStringArrayExtra("tag_id_array");
        tagNames = followIntent.getStringArrayExtra("tag_name_array");

        tags = new ArrayList<>();

        // The loop runs over the length of tagIds and indexes tagNames by the same i, so both
        // extras are required and tag_name_array must be at least as long as tag_id_array.
        for (int i = 0; i < tagIds.length; i++) {
            TagItem tagItem = new TagItem();
            // Each item takes its name from the id array and its key from the name array;
            // onTagsChanged later sends getKey values to the server.
            tagItem.setName(tagIds[i]);
            tagItem.setKey(tagNames[i]);

            Log.v(logTag, "tagId : " + tagIds[i]);
            Log.v(logTag, "tagName : " + tagNames[i]);
            tags.add(tagItem);
        }

        // The fragment gets follow_id through its arguments so that it can load this user's
        // collection.
        Fragment fragment = new FollowCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("follow_id", followIntent.getStringExtra("follow_id"));
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // After a recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            transaction.add(R.id.container, fragment, "follow_collection_fragment");
        }
        transaction.commit();

        // The tutorial targets followButton, so it runs only after ButterKnife has bound the
        // views.
        showFollowTutorial();

    }

    /**
     * Posts the URL and tag names through ItemCreateApi and reports the result with a toast; a new
     * client with a 5 second connect timeout is built on every call, and a successful post also
     * logs add_follow_item.
     */
    private void addFollowItem(final UrlTagsRequest request) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {

            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // Copies the outgoing request with Accept and Authorization headers added, keeping
                // its method and body unchanged.
                Request newRequest = request.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + token)
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(newRequest);
            }
        });

        OkHttpClient client = clientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ItemCreateApi api = retrofit.create(ItemCreateApi.class);

        Call<ItemsResponse> call = api.postItem(request);
        call.enqueue(new Callback<ItemsResponse>() {
            @Override
            public void onResponse(Call<ItemsResponse> call, Response<ItemsResponse> response) {
                // Status codes map to messages: 500 shows invalid URL, 400 shows already added,
                // and any other failure code asks the user to retry.
                if (!response.isSuccessful()) {
                    if (response.code() == 500) {
                        Toast.makeText(FollowCollectionActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                    } else if (response.code() == 400) {
                        Toast.makeText(FollowCollectionActivity.this, "error : Already added", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FollowCollectionActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    analytics.logEvent("add_follow_item", bundle);
                    Log.v("Analytics", "add_follow_item");
                    Toast.makeText(FollowCollectionActivity.this, "Success", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ItemsResponse> call, Throwable t) {
                Toast.makeText(FollowCollectionActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Reads from the default shared preferences and returns false when the key has never been set.
     */
    private boolean getPreferenceBoolean(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isBooted = sharedPreferences.getBoolean(key, false);

        Log.v("getPreferenceBooted", "getPreferenceBooted:" + isBooted);

        return isBooted;
    }

    /**
     * Only ever stores true; commit writes synchronously before returning.
     */
    private void setPreferenceBoolean(String key) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * Following uses the accent colour with a check icon; not following uses gray_400 with a plus
     * icon.
     */
    private void updateFollowIcons(boolean follow) {
        if (follow) {
            accountImageView.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            statusImageView.setImageResource(R.drawable.ic_check_white_24dp);
            statusImageView.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        } else {
            accountImageView.setColorFilter(getResources().getColor(R.color.gray_400), PorterDuff.Mode.SRC_IN);
            statusImageView.setImageResource(R.drawable.ic_plus_white_24dp);
            statusImageView.setColorFilter(getResources().getColor(R.color.gray_400), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shown until the key tutorial_add_follow3 is stored, which happens only when the target is
     * tapped; with cancelable(false) the overlay can't be dismissed by tapping outside it.
     */
    private void showFollowTutorial() {
        boolean isFollowBooted = getPreferenceBoolean("tutorial_add_follow3");
        if (!isFollowBooted) {

            TapTargetView.showFor(this,
                    TapTarget.forView(
                            followButton,
                            getString(R.string.tutorial_follow_user_title3),
                            getString(R.string.tutorial_follow_user_desc3))
                            .outerCircleColor(R.color.colorAccent)
                            .titleTextSize(20)
                            .descriptionTextSize(14)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(true)
                            .transparentTarget(true),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView tapTargetView) {
                            super.onTargetClick(tapTargetView);
                            // Completing the tutorial clicks the real button, so it starts a
                            // follow or opens the unfollow dialog, depending on the current state.
                            followButton.performClick();
                            setPreferenceBoolean("tutorial_add_follow3");
                            Bundle bundle = new Bundle();
                            analytics.logEvent("tutorial_complete_follow", bundle);
                            Log.v("Analytics", "tutorial_complete_follow");
                        }
                    });
        }
    }

    /**
     * Configures the shared dialog for one use: the given URL and preselected tags, this user's
     * tags, add or edit mode, a show listener that locks the URL field, and a confirm listener
     * that validates the URL and posts it.
     */
    public void showAddFollowDialog(String url, String log, boolean isAdd, List<TagItem> selectedTags) {

        inputDialog.setShowListener(null);
        inputDialog.setSelectedTags(selectedTags);
        inputDialog.setUserTags(tags);
        inputDialog.setUrlText(url);
        inputDialog.setAddMode(isAdd);
        inputDialog.setShowListener(new TagPanelAware() {
            @Override
            public void attachPanel(TagEditDialog alertDialog) {
                // Once the dialog is shown, the URL field is disabled and not focusable, so the
                // URL passed in can't be edited; the collection fragment is found by the tag it
                // was added under in onCreate and told to stop taking clicks.
                EditTextEx editText = (EditTextEx) alertDialog.getUrlView().findViewById(R.id.UrlEditText);
                editText.setClickable(true);
                editText.setEnabled(false);
                editText.setFocusable(false);

                FollowCollectionFragment collectionFragment = (FollowCollectionFragment) getSupportFragmentManager().findFragmentByTag("follow_collection_fragment");
                collectionFragment.disableClicks();

            }
        });

        Log.v(logTag, log);
        inputDialog.setConfirmListener(new TagDialogListener() {
            @Override
            public void onTagsChanged(List<TagItem> selectedItems, List<TagItem> userItems, String inputText) {

                // Keys from the selected items and the user items go into one list in that order,
                // with no deduplication, so a key present in both lists is sent twice.
                List<String> addTags = new ArrayList<>();
                for (TagItem item : selectedItems) {
                    addTags.add(item.getKey());
                    Log.v(logTag, item.getKey());
                }

                for (TagItem item : userItems) {
                    addTags.add(item.getKey());
                    Log.v(logTag, item.getKey());
                }

                UrlTagsRequest request = new UrlTagsRequest();
                request.setTagsName(addTags);
                request.setUrl(inputText);

                Pattern p = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(inputText);

                if (m.find()) {
                    Log.v(logTag, m.group(0).toString());
                    addFollowItem(request);
                } else {
                    Toast.makeText(FollowCollectionActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onReset() {

            }
        });

        inputDialog.setTitle(getString(R.string.add_item));
        // No delete listener is set for this use of the dialog.
        inputDialog.setDeleteListener(null);
        inputDialog.show(this.getSupportFragmentManager(), "fragment_dialog");
    }

    /**
     * Disables the button until one of the callbacks below re-enables it, so repeated taps can't
     * send a second request while one is pending. isFollow true sends a delete through
     * FollowDeleteApi; false posts a Follower through FollowApi. Uses a 15 second connect timeout.
     */
    public void toggleFollow(String userId, boolean isFollow) {
        followButton.setClickable(false);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {

            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                Request newRequest = request.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + token)
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(newRequest);
            }
        });

        OkHttpClient client = clientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        if (isFollow) {
            FollowDeleteApi deleteApi = retrofit.create(FollowDeleteApi.class);
            Call<FollowsResponse> call = deleteApi.deleteFollow(userId);
            call.enqueue(new Callback<FollowsResponse>() {
                @Override
                public void onResponse(Call<FollowsResponse> call, Response<FollowsResponse> response) {
                    if (response.isSuccessful()) {

                        Bundle bundle = new Bundle();
                        analytics.logEvent("unfollow", bundle);
                        Log.v("Analytics", "unfollow");

                        FollowsResponse body = response.body();

                        System.out.println("FollowCollectionActivity" + response);
                        Gson gson = new Gson();

                        System.out.println("FollowCollectionActivity" + gson.toJson(body));

                        // The state flips only after the server confirms; RESULT_OK tells the
                        // caller that the follow state changed.
                        following = false;
                        updateFollowIcons(following);
                        followButton.setClickable(true);

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);

                    } else {
                        // On a failure status the state and icons stay as they were, and only the
                        // button is re-enabled.
                        followButton.setClickable(true);
                    }
                }

                @Override
                public void onFailure(Call<FollowsResponse> call, Throwable t) {
                    followButton.setClickable(true);
                    Toast.makeText(FollowCollectionActivity.this, t + "", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // The follow request body carries only the target user's id.
            Follower user = new Follower();
            user.setFollowUserId(userId);

            FollowApi api = retrofit.create(FollowApi.class);

            Call<FollowsResponse> call = api.postFollow(user);
            call.enqueue(new Callback<FollowsResponse>() {
                @Override
                public void onResponse(Call<FollowsResponse> call, Response<FollowsResponse> response) {
                    if (response.isSuccessful()) {

                        Bundle bundle = new Bundle();
                        analytics.logEvent("follow", bundle);
                        Log.v("Analytics", "follow");

                        FollowsResponse body = response.body();

                        System.out.println("FollowCollectionActivity" + response);
                        Gson gson = new Gson();

                        System.out.println("FollowCollectionActivity" + gson.toJson(body));

                        // Mirror of the unfollow branch: the flag becomes true and the caller is
                        // told through RESULT_OK.
                        following = true;
                        updateFollowIcons(following);
                        followButton.setClickable(true);

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);

                    } else {
                        // As with unfollow, a failure status changes nothing except re-enabling
                        // the button.
                        followButton.setClickable(true);
                    }

                }

                @Override
                public void onFailure(Call<FollowsResponse> call, Throwable t) {
                    followButton.setClickable(true);
                    Toast.makeText(FollowCollectionActivity.this, t + "", Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Back is handled on key down, so the activity closes with the slide-to-bottom exit animation
     * (0 means no enter animation); returning true keeps the default back handling from also
     * running.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_to_bottom);
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar up arrow closes the activity the same way as the back key, with the same
            // animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sets only the settings that never change between uses; the per-use settings are applied in
     * showAddFollowDialog.
     */
    public void setupAddDialog() {

        inputDialog = new TagEditDialog();
        inputDialog.setCancelable(false);

        inputDialog.setUrlHint("http://www.example.com");
        inputDialog.setSubDescription(getString(R.string.add_tags));

        inputDialog.setPositiveText("OK");
        inputDialog.setNegativeText("CANCEL");
        inputDialog.setDeleteText("DELETE");

    }

}
