/*
 * Lets a signed-in user edit their name, email, password and icon, and sends the changes to the
 * server. The save button runs validateAndSave, which checks the fields locally. For a name or
 * email that differs from the stored one, it starts a lookup through checkAvailability.
 * pendingChecks and hasErrors are shared with the lookup callbacks, so onAvailabilityChecked calls
 * saveAccount only after every lookup has answered and nothing failed. Tapping the icon opens an
 * image picker whose result goes to uploadIcon, which stores the returned URL under icon_url for
 * saveAccount to send. Every request carries the Bearer value that onCreate builds, so onCreate
 * must run first.
 */
package jp.co.selnonor.coelacanth.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jp.co.selnonor.coelacanth.api.UploadResponse;
import jp.co.selnonor.coelacanth.api.User2;
import jp.co.selnonor.coelacanth.api.UserByEmailApi;
import jp.co.selnonor.coelacanth.api.UserImageApi;
import jp.co.selnonor.coelacanth.api.UserListApi;
import jp.co.selnonor.coelacanth.api.UserResponse;
import jp.co.selnonor.coelacanth.api.UserUpdateApi;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AccountSettingsActivity extends AppCompatActivity {

    private Intent intent;
    private SharedPreferences prefs;
    /**
     * These values are loaded in onCreate from the default preferences, falling back to the
     * launching intent's extras. validateAndSave compares the edited name and email against them
     * to decide whether a lookup is needed.
     */
    private String userName;
    private String userEmail;
    private String userPassword;
    /**
     * saveAccount overwrites userIcon, userCover and published from the icon_url, cover_url and
     * published preferences just before sending.
     */
    private String userIcon;
    private String userCover;
    private String mediaId;
    private String mediaAccount;
    private String userToken;
    private String userSecret;
    private Boolean published;
    /**
     * Set by a local validation failure or by a lookup that finds the value taken.
     * onAvailabilityChecked reads it to choose between focusing a field and saving.
     */
    private boolean hasErrors;
    /** Availability checks sent and not yet answered; the account is saved when the last one answers. */
    private int pendingChecks;
    /**
     * The first failing field, which gets focus. Each check sets it only while it is still null,
     * so the first failure recorded keeps it.
     */
    private View focusView;
    /**
     * Base64 of the stored token followed by merrow_secret. It is built in onCreate and sent as
     * the Bearer credential by every interceptor here.
     */
    private String authToken;
    /**
     * At most one dialog is held at a time: dismissProgressDialog closes it and clears the field
     * before a new one is shown.
     */
    private ProgressDialog progressDialog;
    private final String tag = "AccountSettingsActivity";

    @BindView(R.id.save_account_button) Button mSaveAccountButton;
    @BindView(R.id.user_icon) CircleImageView userIconImageView;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.email) EditText userEmailEditText;
    @BindView(R.id.password) EditText userPassEditText;
    @BindView(R.id.user_name) EditText userNameEditText;
    @BindView(R.id.email_text_input_layout) TextInputLayout emailTextInputLayout;
    @BindView(R.id.password_text_input_layout) TextInputLayout passwordTextInputLayout;
    @BindView(R.id.name_text_input_layout) TextInputLayout nameTextInputLayout;

    /**
     * Looks up the name when userName is non-empty, otherwise the email; callers pass "" for the
     * field not being checked. Each lookup reports back through onAvailabilityChecked, whatever
     * its outcome.
     */
    private void checkAvailability(final String userName, final String email) {

        // The count rises on every call, so the caller must leave exactly one argument non-empty.
        // With both empty, no request is sent and the count never falls back to zero.
        pendingChecks++;

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        // Adds the JSON Accept header and the Bearer credential to every request this client
        // sends.
        okBuilder.addInterceptor(new Interceptor() {

            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken)
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }

        });
        OkHttpClient client = okBuilder.build();

        // A fresh client and Retrofit instance are built on every call, pointed at the domain
        // string resource.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(getString(R.string.domain))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build();

        if (!userName.equals("")) {
            UserListApi userListApi = retrofit.create(UserListApi.class);

            userListApi.getUsers(userName).enqueue(new Callback<UserResponse>() {

                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    // An empty user list means nobody holds the name. A successful response
                    // listing any user marks it taken.
                    if (response.isSuccessful() && response.body().getUsers().isEmpty()) {
                        Gson gson = new Gson();
                        System.out.println("response : " + gson.toJson(response.body()));
                    } else if (response.isSuccessful()) {
                        nameTextInputLayout.setError("This username is already taken");
                        if (focusView == null) {
                            focusView = userNameEditText;
                        }
                        hasErrors = true;
                    }
                    // Reached on every HTTP response, successful or not, so the count always
                    // falls. A non-2xx answer neither flags the field nor stops the save.
                    onAvailabilityChecked();
                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    // A network failure shows the error and still counts the lookup as answered,
                    // without setting hasErrors.
                    Toast.makeText(AccountSettingsActivity.this, "" + t, Toast.LENGTH_LONG).show();
                    onAvailabilityChecked();
                }

            });

        } else if (!email.equals("")) {

            UserByEmailApi userByEmailApi = retrofit.create(UserByEmailApi.class);

            userByEmailApi.getUserByEmail(email).enqueue(new Callback<UserResponse>() {

                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    // Same rule as the name lookup: an empty user list means the email is free.
                    if (response.isSuccessful() && response.body().getUsers().isEmpty()) {
                        Gson gson = new Gson();
                        System.out.println("response : " + gson.toJson(response.body()));
                    } else if (response.isSuccessful()) {
                        emailTextInputLayout.setError("This email is already taken");
                        if (focusView == null) {
                            focusView = userEmailEditText;
                        }
                        hasErrors = true;
                    }
                    onAvailabilityChecked();
                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    Toast.makeText(AccountSettingsActivity.this, "" + t, Toast.LENGTH_LONG).show();
                    onAvailabilityChecked();
                }
            });
        }
    }

    /** Runs as each availability check answers: after the last one, saves unless a field failed. */
    private void onAvailabilityChecked() {
        pendingChecks--;
        // Only the last answer acts. With two lookups in flight, the first answer brings the count
        // from 2 to 1 and does nothing; the second brings it to 0 and either focuses the failing
        // field or saves.
        if (pendingChecks == 0) {
            if (hasErrors) {
                // hasErrors becomes true only where focusView is also set, so focusView is
                // non-null here.
                focusView.requestFocus();
            } else {
                saveAccount();
            }
        }
    }

    private boolean isValidEmail(String email) {
        return Pattern.compile("[\\w\\.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+").matcher(email).matches();
    }

    /**
     * Accepts lengths 6 to 32 inclusive: 5 characters fail, 32 pass and 33 fail.
     */
    private boolean isValidPassword(String password) {
        return password.length() < 33 && password.length() > 5;
    }

    /**
     * Uploads the picked image as multipart field user_image. On success it shows the local file
     * in the icon view and stores the server's URL under icon_url, which saveAccount later sends.
     * The dialog blocks the screen until the request ends or the size check refuses the file.
     */
    private void uploadIcon(final String fileName) {

        // Closes any dialog still showing, so the field holds only the new one.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        // Sends only the Bearer credential; unlike the other clients here, it adds no Accept
        // header.
        okBuilder.addInterceptor(new Interceptor() {

            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", "Bearer " + authToken)
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }

        });
        OkHttpClient client = okBuilder.build();

        UserImageApi userImageApi = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(UserImageApi.class);

        final File file = new File(fileName);

        // Create a multipart part for the image file and a text part for its field name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("user_image", file.getName(), fileBody);
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), "user_image");

        Log.v(tag, "file name: " + file.getName());
        Log.v(tag, "file size: " + file.length());

        // 1048576 bytes is 1 MiB. A file of exactly 1,048,576 bytes is sent, while one byte more
        // is refused before any request is made.
        if (file.length() <= 1048576) {

            userImageApi.uploadUserImage(fileToUpload, filename).enqueue(new Callback<UploadResponse>() {

                @Override
                public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {

                    if (response.isSuccessful()) {

                        dismissProgressDialog();
                        UploadResponse uploadResponse = response.body();
                        // The view shows the picked local file; the returned URL only goes into
                        // preferences.
                        userIconImageView.setImageURI(Uri.fromFile(file));
                        prefs.edit().putString("icon_url", uploadResponse.getUrl()).apply();
                    } else {
                        // Error
                        dismissProgressDialog();
                        Toast.makeText(AccountSettingsActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<UploadResponse> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(AccountSettingsActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Error
            dismissProgressDialog();
            Toast.makeText(this, "File size is up to 1MB", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears earlier errors, then checks name, email and password in that order; each failure sets
     * its field's error and hasErrors. A changed, well-formed name or email also starts a lookup,
     * so the save may happen later in onAvailabilityChecked instead of here.
     */
    private void validateAndSave() {

        hasErrors = false;
        focusView = null;
        nameTextInputLayout.setError(null);
        emailTextInputLayout.setError(null);
        passwordTextInputLayout.setError(null);
        // These locals shadow the fields of the same names; this.userName and this.userEmail hold
        // the values loaded in onCreate.
        String userName = userNameEditText.getText().toString();
        String userEmail = userEmailEditText.getText().toString();
        String userPassword = userPassEditText.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            nameTextInputLayout.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = userNameEditText;
            }
            hasErrors = true;
        } else if (!userName.equals(this.userName)) {
            checkAvailability(userName, "");
        }
        if (TextUtils.isEmpty(userEmail)) {
            emailTextInputLayout.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = userEmailEditText;
            }
            hasErrors = true;
        } else if (!isValidEmail(userEmail)) {
            emailTextInputLayout.setError(getString(R.string.error_invalid_email));
            if (focusView == null) {
                focusView = userEmailEditText;
            }
            hasErrors = true;
        } else if (!userEmail.equals(this.userEmail)) {
            checkAvailability("", userEmail);
        }
        // An empty password is allowed and skips the length check; saveAccount still sends the
        // field's text.
        if (!userPassword.isEmpty()) {
            if (!isValidPassword(userPassword)) {
                passwordTextInputLayout.setError(getString(R.string.error_invalid_password));
                if (focusView == null) {
                    focusView = userPassEditText;
                }
                hasErrors = true;
            }
        }
        // Lookup callbacks run after this method returns, so any local error is already in
        // hasErrors when they arrive. onAvailabilityChecked then focuses a field instead of
        // saving.
        if (hasErrors) {
            focusView.requestFocus();
        } else if (pendingChecks == 0) {
            /* Save account */
            saveAccount();
        }
    }

    /**
     * Sends all editable fields, plus the icon URL, cover URL and published flag from preferences;
     * published defaults to true when unset. On success the new name and email replace the stored
     * ones, the stored password is removed and the screen closes.
     */
    private void saveAccount() {

        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        okBuilder.addInterceptor(new Interceptor() {

            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken)
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }

        });
        OkHttpClient client = okBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // Reads icon_url, which uploadIcon writes, not the user_icon key that onCreate reads.
        userIcon = prefs.getString("icon_url", "");
        userCover = prefs.getString("cover_url","");
        published = prefs.getBoolean("published", true);

        Log.v(tag, "icon_url : " + userIcon);
        Log.v(tag, "cover_url : " + userCover);
        Log.v(tag, "publish : " + published);

        UserUpdateApi userUpdateApi = retrofit.create(UserUpdateApi.class);
        // The password is sent as typed, including an empty string when the field was left blank.
        User2 user = new User2(
                userNameEditText.getText().toString(),
                userEmailEditText.getText().toString(),
                userPassEditText.getText().toString(),
            userIcon, userCover, published);

        userUpdateApi.updateUser(user).enqueue(new Callback<UserResponse>() {

            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    // Success
                    dismissProgressDialog();
                    prefs.edit().putString("user_name", userNameEditText.getText().toString()).apply();
                    prefs.edit().putString("user_email", userEmailEditText.getText().toString()).apply();
                    // Once user_pass is removed, the next onCreate falls back to the intent's
                    // user_pass extra.
                    prefs.edit().remove("user_pass").apply();
                    Toast.makeText(AccountSettingsActivity.this, "Success", Toast.LENGTH_LONG).show();
                    // finish() followed by the slide-out animation, the same as every other exit
                    // from this screen.
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_to_bottom);
                } else {
                    // Error
                    dismissProgressDialog();
                    Toast.makeText(AccountSettingsActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(AccountSettingsActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * Does nothing when no dialog is held. Clearing the field stops a later call from dismissing
     * the same dialog again.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Back on key-down closes the screen with the same slide-out animation as the home button. It
     * returns true, so the default back handling does not also run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the image picker started from onClick
        if (requestCode == 996) {
            // 996 is the request code passed in onClick. Only the first selected image is
            // uploaded.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
                Log.v(tag, "images :" + images.get(0).getPath());
                uploadIcon(images.get(0).getPath().toString());
            }
        }
    }

    /**
     * ButterKnife routes both the save button and the icon here once bind has run in onCreate.
     */
    @OnClick({R.id.save_account_button, R.id.user_icon})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_account_button:
                validateAndSave();
                break;
            case R.id.user_icon:
                Intent intent = new Intent(AccountSettingsActivity.this, ImagePickerActivity.class);

                // Customize Folder Mode
                intent.putExtra("folderMode", true);
                intent.putExtra("mode", 1);
                intent.putExtra("showCamera", false);

                // Custom folder title
                intent.putExtra("folderTitle", "Album");

                // Custom image title
                intent.putExtra("imageTitle", "Tap to select images");

                // Custom images directory
                intent.putExtra("imageDirectory", "Camera");

                // 996 must match the code checked in onActivityResult.
                startActivityForResult(intent, 996);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, styles the toolbar, builds authToken and fills the form. Every later
     * request depends on authToken and prefs being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_settings);
        ButterKnife.bind(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Change color of arrow button
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        upArrow.setColorFilter(getResources().getColor(R.color.drawerArrowColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(null);

        // Encode the stored token and merrow_secret for the Authorization header
        byte[] data = (getSharedPreferences("token", MODE_PRIVATE).getString("token", "")
                + getString(R.string.merrow_secret)).getBytes();
        // NO_WRAP keeps the encoded value on one line so it fits in a header; getBytes uses the
        // platform default charset.
        authToken = Base64.encodeToString(data, Base64.NO_WRAP);

        intent = getIntent();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored preference wins over the intent extra; the extra is used only when the key is
        // absent.
        userName = prefs.getString("user_name", intent.getStringExtra("user_name"));
        userEmail = prefs.getString("user_email", intent.getStringExtra("user_email"));
        userPassword = prefs.getString("user_pass", intent.getStringExtra("user_pass"));
        userIcon = prefs.getString("user_icon", intent.getStringExtra("user_icon"));
        userCover = prefs.getString("user_cover", intent.getStringExtra("user_cover"));
        mediaId = intent.getStringExtra("user_media_id");
        mediaAccount = intent.getStringExtra("user_media_account");
        userToken = intent.getStringExtra("user_token");
        userSecret = intent.getStringExtra("user_secret");

        userNameEditText.setText(userName);
        userEmailEditText.setText(userEmail);
        userPassEditText.setText(userPassword);

        // The icon is loaded only when a URL is known. The placeholder shows while Picasso
        // fetches, and fit with centerCrop scales the image to the view.
        if (!userIcon.isEmpty()) {
            Picasso.with(this)
                    .load(userIcon)
                    .placeholder(R.drawable.not_set_icon)
                    .fit()
                    .centerCrop()
                    .into(userIconImageView);
        }
    }

    /**
     * The toolbar's up arrow closes the screen with the slide-out animation; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

}
