/*
 * Settings screen that hosts SettingsFragment, passes it the user fields from the launching
 * intent, and keeps the server in step with the private mode switch. A listener on the default
 * SharedPreferences reacts to the private_mode key by calling syncPublished with the opposite
 * value. syncPublished posts that value, with the icon and cover, to the user update API. On
 * success it stores the published flag locally and sets RESULT_OK for the caller. The listener is
 * detached in onPause and attached again in onResume, so changes made while the screen is paused
 * are not sent. A blocking progress dialog covers each call.
 */
package jp.co.selnonor.coelacanth.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.co.selnonor.coelacanth.api.UserResponse;
import jp.co.selnonor.coelacanth.api.UserUpdateApi;
import jp.co.selnonor.coelacanth.api.User2;
import jp.co.selnonor.coelacanth.fragment.SettingsFragment;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SettingsActivity extends AppCompatActivity {
    private final String tag = "SettingsActivity";
    private SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly. A listener
     * held nowhere else could be garbage collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Bearer value built in onCreate; the interceptor reads it on each request.
     */
    private String token;
    /**
     * Only one dialog is tracked at a time; dismissProgress closes it and clears the field.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;


    /**
     * Sends published plus the icon and cover extras from the launching intent. A blocking,
     * non-cancelable progress dialog stays up until the reply arrives or the screen is destroyed.
     */
    private void syncPublished(final boolean published) {
        // Closing any earlier dialog first stops a quick second toggle from leaving the first
        // dialog on screen with no reference to it.
        dismissProgress();

        progressDialog = new ProgressDialog(SettingsActivity.this, R.style.ProgressDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set after show, so it replaces the layout the dialog installs when it is first shown.
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Only connection setup is limited, here to 5 seconds.
        httpClient.connectTimeout(5, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request request = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + token)
                        .method(original.method(), original.body()).build();

                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.domain)).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        Log.v(tag, "" + published);
        UserUpdateApi api = retrofit.create(UserUpdateApi.class);

        // Icon and cover come from the launching intent's extras; a missing extra is passed as
        // null.
        User2 user = new User2(
                published,
                getIntent().getStringExtra("user_icon"),
                getIntent().getStringExtra("user_cover"));
        com.google.gson.Gson gson = new com.google.gson.Gson();
        System.out.println(tag + gson.toJson(user));

        api.updateUser(user).enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    System.out.println(tag + gson.toJson(response.body()));

                    // Only a successful reply stores the new flag. A failure status leaves
                    // published as it was and just closes the dialog, with no message.
                    preferences.edit().putBoolean("published", published).apply();

                    Intent intent = new Intent();
                    // The result reaches the launching activity only when this one finishes.
                    setResult(RESULT_OK, intent);

                    dismissProgress();
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
                // A network error closes the dialog and shows the throwable's text.
                dismissProgress();
                Toast.makeText(SettingsActivity.this, "" + t, Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Does nothing when no dialog is showing, so every path can call it, including onDestroy.
     */
    private void dismissProgress(){
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_to_bottom);
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        drawable.setColorFilter(getResources().getColor(R.color.drawerArrowColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(getString(R.string.settings));

        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        // Same token recipe as the add-item screen: the stored token joined with a string
        // resource, Base64 encoded on one line.
        token = Base64.encodeToString((sp.getString("token", "") + getString(R.string.merrow_secret)).getBytes(), Base64.NO_WRAP);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // getBoolean defaults to true, so a missing private_mode counts as private.
                // Turning private mode off reads false and sends published as true.
                if (key.equals("private_mode")) {
                    if (sharedPreferences.getBoolean("private_mode", true)) {
                        syncPublished(false);
                    } else {
                        syncPublished(true);
                    }
                }
            }
        };


        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // Passes the user fields to the fragment unchanged; extras absent from the intent arrive
        // as null.
        args.putString("user_name", getIntent().getStringExtra("user_name"));
        args.putString("user_email", getIntent().getStringExtra("user_email"));
        args.putString("user_pass", getIntent().getStringExtra("user_pass"));
        args.putString("user_icon", getIntent().getStringExtra("user_icon"));
        args.putString("user_cover", getIntent().getStringExtra("user_cover"));
        args.putString("user_media_id", getIntent().getStringExtra("user_media_id"));
        fragment.setArguments(args);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


        // After a recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, fragment, null);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the screen is paused, no preference change triggers a sync. onResume attaches the
        // listener again.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onDestroy() {
        // A reply that comes later finds no dialog to close.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow finishes the screen with the same slide-down exit as the back key.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
