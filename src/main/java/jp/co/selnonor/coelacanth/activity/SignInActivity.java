/*
 * Signs a user in with email and password, or through Google, Twitter or Facebook. Each flow that
 * succeeds ends in one login request built by signInToServer. onClick shows a full-screen progress
 * dialog and starts the chosen flow. Results from the provider screens come back through
 * onActivityResult, and profile lookups arrive later in async callbacks. A successful server reply
 * stores the returned code, starts MainActivity and finishes this screen with RESULT_OK; a
 * rejected reply shows a snackbar. progressDialog is shared by all flows, and startGoogleLogin and
 * the Facebook branch of onActivityResult depend on objects created by the setup calls in
 * onCreate.
 */
package jp.co.selnonor.coelacanth.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import retrofit2.Retrofit;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.selnonor.coelacanth.api.LoginApi;
import jp.co.selnonor.coelacanth.api.User2;
import jp.co.selnonor.coelacanth.api.UserResponse;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サインインページ
 */
public class SignInActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code sent with the Google sign-in intent; onActivityResult matches it to choose the
     * Google branch.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * This and the other bound views stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.sign_in_google)
    ImageButton mSignInGoogleButton;

    @BindView(R.id.sign_in_twitter)
    ImageButton mSignInTwitterButton;

    @BindView(R.id.sign_in_facebook)
    ImageButton mSignInFacebookButton;

    @BindView(R.id.email)
    AutoCompleteTextView mEmailText;

    @BindView(R.id.password)
    EditText mPasswordText;

    /**
     * Anchor view for the failure snackbar in signInToServer.
     */
    @BindView(R.id.email_login_form)
    View mLoginFormView;

    @BindView(R.id.email_sign_in_button)
    Button mSineInButton;

    /**
     * The one dialog currently shown, or null; each new dialog first dismisses the old one through
     * dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Each flow puts one of these strings into the request's loginType, which tells the server
     * which sign-in path produced it.
     */
    private final String emailLoginType = "";
    private final String facebookLoginType = "2";
    private final String twitterLoginType = "3";
    private final String googleLoginType = "4";

    /**
     * Created in setupFacebookLogin; onActivityResult forwards Facebook results to it.
     */
    private com.facebook.CallbackManager facebookCallbackManager;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    private TwitterAuthClient twitterAuthClient;

    /**
     * Written by the provider callbacks and read later by nested callbacks or the token task, so
     * each must be set before the step that reads it.
     */
    private TwitterSession twitterSession;
    private User twitterUser;
    private GoogleSignInAccount googleAccount;

    /**
     * Body of the last successful login reply, read to fill the MainActivity extras.
     */
    private UserResponse loginResponse;

    /**
     * Read from string resources in onCreate, before setupTwitter passes them to
     * TwitterAuthConfig.
     */
    private String twitterKey;
    private String twitterSecret;


    /**
     * Asks the Graph API for the current user, using the access token from the login. The JSON
     * reply is passed to handleFacebookProfile, which builds the server request.
     */
    private void requestFacebookProfile(LoginResult loginResult) {
        com.facebook.GraphRequest request = com.facebook.GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new com.facebook.GraphRequest.GraphJSONObjectCallback(){
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                handleFacebookProfile(object);
                            }
                        });
        Bundle parameters = new Bundle();
        // Only these fields are requested; email can still be missing, which handleFacebookProfile
        // allows for.
        parameters.putString("fields", "id, name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * On success, the token is fetched in doInBackground, off the main thread. An IOException or
     * GoogleAuthException is printed and leaves tokenId null, and onPostExecute then shows a toast
     * instead of calling signInToServer.
     */
    private void handleGoogleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        if (result.isSuccess()) {
            googleAccount = result.getSignInAccount();

            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String tokenId = null;
                    // The account name is googleAccount.getEmail(), the same value sent as email below,
                    // with the "com.google" account type.
                    Account account = new Account(googleAccount.getEmail(), "com.google");
                    try {
                        // Blocking call, with the profile scope requested; it throws rather than
                        // returning when the token cannot be obtained.
                        tokenId = com.google.android.gms.auth.GoogleAuthUtil.getToken(SignInActivity.this, account, "oauth2:profile");

                        Log.v("LoginActivity", "Google sine in : "
                                + googleAccount.getEmail() + ","
                                + googleAccount.getDisplayName() + ","
                                + googleAccount.getPhotoUrl());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GoogleAuthException e) {
                        e.printStackTrace();
                    }
                    return tokenId;
                }

                @Override
                protected void onPostExecute(String token) {
                    if (token == null) {
                        Toast.makeText(SignInActivity.this, "There was a problem requesting access.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The one token goes as both password and accessToken. Concatenating getPhotoUrl() with
                    // "" turns a null into the string "null".
                    signInToServer(
                            googleAccount.getDisplayName(),
                            googleAccount.getEmail(),
                            token,
                            googleAccount.getPhotoUrl() + "",
                            "",
                            googleLoginType,
                            googleAccount.getId(),
                            token,
                            ""
                    );
                }
            }.execute();
        } else {
            // The progress dialog is already gone here, because onActivityResult dismisses it
            // before calling this method.
            Toast.makeText(this, "There was a problem requesting access.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, wraps the nine values in a
     * User2 and enqueues LoginApi.login, so the reply arrives later in the callback. Each flow
     * fills the slots it lacks with empty strings. For example, email sign-in passes only the
     * email, the password and emailLoginType.
     */
    private void signInToServer(String userName,
                                String email,
                                String password,
                                String userImageUrl,
                                String coverImageUrl,
                                String loginType,
                                String userId,
                                String accessToken,
                                String secret)  {

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(15, TimeUnit.SECONDS);

        /** ・Accept ヘッダを付与 **/
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // header replaces any Accept value already on the request; method and body are
                // passed through unchanged, so the rebuilt request differs only in that header.
                request = request.newBuilder().header("Accept", "application/json")
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(request);
            }
        });

        OkHttpClient okClient = client.build();

        /** ・Retrofit2 に OkHttpClient を設定 ・データ変換 且つ API を生成 **/
        LoginApi api = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(okClient)
                .build()
                .create(LoginApi.class);

        /** ・リクエストを作成する **/
        User2 userRequest = new User2(
                userName,
                email,
                password,
                userImageUrl,
                coverImageUrl,
                loginType,
                userId,
                accessToken,
                secret);

        /** ・APIコールする **/
        retrofit2.Call<UserResponse> loginCall = api.login(userRequest);
        // On Android, Retrofit delivers these callbacks on the main thread, which the dialog,
        // preference and activity calls in them rely on.
        loginCall.enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserResponse> call, retrofit2.Response<UserResponse> response) {

                // Only 2xx replies take this branch; other HTTP codes show the snackbar, and
                // network errors go to onFailure.
                if (response.isSuccessful()) {

                    /**
                     * ・loginResponse の準備
                     * ・コード保存
                     * ・MainActivity の起動
                     * ・token を loginResponse から抽出し Intent に格納します
                     **/
                    loginResponse = response.body();

                    // The code is saved in the private preference file "token" under the key
                    // "token"; apply writes it in the background.
                    SharedPreferences pref = getSharedPreferences("token", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("token", loginResponse.getCode());
                    editor.apply();


                    // MainActivity receives the code and the user's name, email, icon and id as
                    // extras.
                    Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                    intent.putExtra("user_token", loginResponse.getCode());
                    intent.putExtra("user_name", loginResponse.getUser().getUserName());
                    intent.putExtra("user_email", loginResponse.getUser().getEmail());
                    intent.putExtra("user_icon", loginResponse.getUser().getUserImageUrl());
                    intent.putExtra("user_id", loginResponse.getUser().getUserId());
                    startActivity(intent);
                    // Called right after startActivity, so the slide-in and fade-out apply to this
                    // transition.
                    overridePendingTransition(R.anim.slide_in_from_bottom, android.R.anim.fade_out);

                    dismissProgressDialog();

                    Intent resultIntent = new Intent();
                    // Reports success to whichever activity started this one for a result, then
                    // closes this screen.
                    setResult(RESULT_OK, resultIntent);
                    finish();

                } else {

                    dismissProgressDialog();

                    final Snackbar snackbar = Snackbar.make(mLoginFormView, "Failed sign in", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(getResources().getColor(R.color.loginSnackbarTextColor));
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(getResources().getColor(R.color.loginSnackbarBackgroundColor));
                    // The "undo" action only dismisses the snackbar itself.
                    snackbar.setAction("undo", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();

                }
            }

            @Override
            public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
                // Only the dialog is dismissed here; no message is shown for a network failure.
                dismissProgressDialog();
            }


        });
    }

    /**
     * Reads id and name with getString, which throws JSONException when either is missing. That
     * exception is printed and no request is sent. Email is read only when the reply has it and
     * otherwise stays an empty string.
     */
    private void handleFacebookProfile(JSONObject object) {
        try {
            String userId = object.getString("id");
            String userName = object.getString("name");

            String userEmail = "";
            if (object.has("email")) {
                userEmail = object.getString("email");
            }

            // Graph picture address for this user id, in large size.
            String iconUrl = "https://graph.facebook.com/"
                        + userId
                        + "/picture?type=large";

            Log.v("LoginActivity", "Facebook sine in : "
                        + userId + ","
                        + userEmail + ","
                        + userName + ","
                        + "https://graph.facebook.com/"
                            + userId
                            + "/picture?type=large");

                // The current access token is sent both as password and as accessToken.
                signInToServer(
                        userName,
                        userEmail,
                        com.facebook.AccessToken.getCurrentAccessToken().getToken(),
                        iconUrl,
                        "",
                        facebookLoginType,
                        userId,
                        com.facebook.AccessToken.getCurrentAccessToken().getToken(),
                        ""
                );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the callback manager that onActivityResult forwards to and registers the login
     * callback on it. Success moves on to requestFacebookProfile; cancel and error show a toast,
     * with the dialog already dismissed by onActivityResult.
     */
    private void setupFacebookLogin() {
        com.facebook.FacebookSdk.sdkInitialize(this);

        facebookCallbackManager = com.facebook.CallbackManager.Factory.create();
        new com.facebook.AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    com.facebook.AccessToken oldAccessToken,
                    com.facebook.AccessToken currentAccessToken) {

            }
        };


        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new com.facebook.FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        requestFacebookProfile(loginResult);

                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(SignInActivity.this, "There was a problem requesting access.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(SignInActivity.this, "There was a problem requesting access.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setupGoogleLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports connection failures to onConnectionFailed.
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void startGoogleLogin() {
        Intent intent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result returns to onActivityResult with RC_SIGN_IN.
        startActivityForResult(intent, RC_SIGN_IN);
    }


    /**
     * twitterKey and twitterSecret must already be read from resources when this runs, as onCreate
     * does.
     */
    private void setupTwitter() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterKey, twitterSecret);
        io.fabric.sdk.android.Fabric.with(this,
                new com.twitter.sdk.android.Twitter(authConfig));

    }

    /**
     * Creates a new auth client for each attempt. After authorization succeeds, the session is
     * stored and verifyCredentials fetches the user for profileImageUrl. Only then is the server
     * request sent.
     */
    private void startTwitterLogin() {
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                twitterSession = result.data;
                com.twitter.sdk.android.Twitter
                        .getApiClient(com.twitter.sdk.android.Twitter.getSessionManager().getActiveSession())
                        .getAccountService()
                        .verifyCredentials(true, false, new com.twitter.sdk.android.core.Callback<User>() {
                            @Override
                            public void success(com.twitter.sdk.android.core.Result<User> result) {
                                twitterUser = result.data;

                                Log.v("LoginActivity", "Twitter sine in : "
                                        + twitterSession.getUserId() + ","
                                        + twitterSession.getUserName() + ","
                                        + twitterUser.profileImageUrl);

                                // The session id becomes a String by concatenation. getAuthToken().token is
                                // sent as both password and accessToken, and getAuthToken().secret as secret.
                                signInToServer(
                                        twitterSession.getUserName(),
                                        "",
                                        twitterSession.getAuthToken().token,
                                        twitterUser.profileImageUrl,
                                        "",
                                        twitterLoginType,
                                        twitterSession.getUserId() + "",
                                        twitterSession.getAuthToken().token + "",
                                        twitterSession.getAuthToken().secret + ""
                                );

                            }

                            @Override
                            public void failure(TwitterException exception) {
                            }
                        });
            }

            @Override
            public void failure(TwitterException exception) {
                Toast.makeText(SignInActivity.this, "There was a problem requesting access.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the email and password text exactly as typed, even when empty, after replacing any
     * open dialog with a new non-cancelable one.
     */
    private void attemptEmailSignIn() {
        String userEmail = mEmailText.getText().toString();
        String userPassword = mPasswordText.getText().toString();

        dismissProgressDialog();

        progressDialog = new ProgressDialog(this, R.style.AppFullScreenTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        signInToServer(
                "",
                userEmail,
                userPassword,
                "",
                "",
                emailLoginType,
                "",
                "",
                ""
        );
    }

    /**
     * Repeated calls do nothing after the first, because progressDialog is set to null.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code, so each provider's handling below starts with no dialog on
        // screen.
        dismissProgressDialog();

        if (requestCode == RC_SIGN_IN) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }else if(requestCode == 64206){
            // Passes the result on to the manager registered in setupFacebookLogin, which then
            // calls its onSuccess, onCancel or onError.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == 140){
            // A new TwitterLoginButton is created here only to pass the result on.
            com.twitter.sdk.android.core.identity.TwitterLoginButton twitterResultHandler =
                    new com.twitter.sdk.android.core.identity.TwitterLoginButton(this);
            twitterResultHandler.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

        // Logs every request code, including those that match no branch.
        Log.v("requestCode", "requestCode : " + requestCode);
    }

    @Override
    @OnClick({R.id.sign_in_google, R.id.sign_in_facebook, R.id.sign_in_twitter, R.id.email_sign_in_button})
    public void onClick(View v) {

        // Each click replaces any current dialog with a new non-cancelable one before the chosen
        // flow starts.
        dismissProgressDialog();

        progressDialog = new ProgressDialog(this, R.style.AppFullScreenTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        if (v.getId() == R.id.sign_in_google) {

            startGoogleLogin();

        } else if (v.getId() == R.id.sign_in_twitter) {

            startTwitterLogin();

        } else if (v.getId() == R.id.sign_in_facebook) {

            // The result arrives through onActivityResult and the callback manager, not here.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

        } else if (v.getId() == R.id.email_sign_in_button) {

            // The email branch removes the dialog it just showed, and attemptEmailSignIn shows a
            // new one after the keyboard is hidden.
            dismissProgressDialog();

            Log.v("sign_up_button", "/** sign_up_button **/");

            // ソフトウェアキーボードを閉じる
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            attemptEmailSignIn();

        }

    }


    /**
     * Order matters: setContentView comes before bind, bind before setSupportActionBar(mToolbar) because mToolbar is
     * null until then, and the Twitter keys are read before setupTwitter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized here with the application context, and again in
        // setupFacebookLogin with the activity.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_sign_in);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ActionBar に戻るボタンを表示します
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        // SRC_ATOP tints only the arrow's opaque pixels, so the shape stays and takes the color.
        drawable.setColorFilter(getResources().getColor(R.color.loginDrawerArrowColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // ActionBar のタイトルを消します
        getSupportActionBar().setTitle(null);

        twitterKey = getString(R.string.twitter_key);
        twitterSecret = getString(R.string.twitter_secret);

        setupFacebookLogin();
        setupGoogleLogin();
        setupTwitter();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled here and it closes the screen; other items go to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
