/*
 * Runs the sign-up screen. The user either types a name, email and password, or fills the form
 * from a Facebook, Twitter or Google login; each of those login callbacks ends in fillSignUpForm,
 * which keeps the profile and access token in fields. Pressing the sign-up button checks the
 * fields locally and asks the server whether each locally valid name or email is already taken. A
 * counter of pending lookups holds the submit until every lookup has answered. The account is then
 * created from the stored fields, and a login with the same fields follows; its token is saved to
 * preferences, MainActivity opens and this screen finishes.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import java.util.regex.Pattern;

import jp.co.selnonor.coelacanth.api.UserByEmailApi;
import jp.co.selnonor.coelacanth.api.UserCreateApi;
import jp.co.selnonor.coelacanth.api.User2;
import jp.co.selnonor.coelacanth.api.UserResponse;
import jp.co.selnonor.coelacanth.api.UserListApi;
import jp.co.selnonor.coelacanth.api.LoginApi;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

  /**
   * Login type values sent with the account. loginType stays an empty string for a typed email
   * sign-up, and that empty value is what turns on the password check in attemptSignUp.
   */
  private final String emptyType      = "";
  private final String facebookType   = "2";
  private final String twitterType    = "3";
  private final String googleType     = "4";
  @BindView(R.id.toolbar)
  Toolbar              mToolbar;
  @BindView(R.id.name_text_input_layout)
  TextInputLayout      mNameTextInputLayout;
  @BindView(R.id.username)
  EditText             mUsernameText;
  @BindView(R.id.email_text_input_layout)
  TextInputLayout      mEmailTextInputLayout;
  @BindView(R.id.email)
  AutoCompleteTextView mEmailText;
  @BindView(R.id.password_text_input_layout)
  TextInputLayout      mPasswordTextInputLayout;
  @BindView(R.id.password)
  EditText             mPasswordText;
  @BindView(R.id.email_login_form)
  View                 mLoginFormView;
  @BindView(R.id.sign_up_button)
  Button               mSineUpButton;
  @BindView(R.id.sign_up_facebook)
  ImageButton          mSignUpFacebookButton;
  @BindView(R.id.sign_up_twitter)
  ImageButton          mSignUpTwitterButton;
  @BindView(R.id.sign_up_google)
  ImageButton          mSignUpGoogleButton;
  /**
   * Set by the local checks and by the duplicate lookups, and reset only at the start of
   * attemptSignUp, so a lookup that answers later can still block the submit.
   */
  private boolean        hasError;
  /** Duplicate checks sent and not yet answered; the sign-up is sent when the last one answers. */
  private int            pendingChecks;
  /**
   * First field found in error. Each check sets it only while it is still null, so local errors,
   * which are found first, win over a taken name or email reported later by a lookup.
   */
  private View           focusView;
  /**
   * Holds the full-screen progress dialog while one is showing and is null otherwise;
   * dismissProgress keeps this rule.
   */
  @Nullable
  private ProgressDialog progressDialog;
  /**
   * Values sent to the server in User2. A social login fills them through fillSignUpForm.
   * attemptSignUp overwrites the password when a typed one is valid, and the name and email only
   * when no local check failed.
   */
  private String         username     = "";
  private String         email        = "";
  private String         password     = "";
  private String         photoUrl     = "";
  private String         coverImageUrl = "";
  private String         loginType    = "";
  private String         socialId     = "";
  private String         socialToken  = "";
  private String         tokenSecret  = "";
  private com.google.firebase.analytics.FirebaseAnalytics analytics;
  private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
  private GoogleSignInAccount googleAccount;

  /**
   * Created in setupFacebookLogin and given Facebook's activity result in onActivityResult, which
   * is how the LoginManager callback gets to run.
   */
  private com.facebook.CallbackManager callbackManager;

  private TwitterAuthClient twitterAuthClient;
  /**
   * Read from string resources in onCreate before setupTwitterKit builds the Twitter auth config
   * from them.
   */
  private String            twitterKey;
  private String            twitterSecret;
  private TwitterSession    twitterSession;
  private User              twitterUser;

  /**
   * Requests the logged-in user's profile from the Graph API using the token from the login. The
   * answer arrives asynchronously and goes to handleFacebookProfile.
   */
  private void requestFacebookProfile(final LoginResult loginResult) {
    com.facebook.GraphRequest request = com.facebook.GraphRequest.newMeRequest(
        loginResult.getAccessToken(),
        new com.facebook.GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(JSONObject object, GraphResponse response) {
            handleFacebookProfile(object);
          }
        }
    );

    Bundle params = new Bundle();
    // Limits the profile to the three values handleFacebookProfile reads.
    params.putString("fields", "id, name, email");
    request.setParameters(params);
    request.executeAsync();
  }

  /**
   * On a successful sign-in, fetches an OAuth token for the account on a background thread,
   * because GoogleAuthUtil.getToken blocks on the network, and then fills the form on the main
   * thread. A failed sign-in only shows a toast.
   */
  private void handleGoogleSignIn(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
    if (result.isSuccess()) {
      googleAccount = result.getSignInAccount();
      new AsyncTask() {
        protected String fetchToken(String... args) {
          Account account = new Account(googleAccount.getEmail(), "com.google");
          String token = null;
          try {
            // Requests a token for the account's email under the Google account type with the
            // profile scope.
            token = com.google.android.gms.auth.GoogleAuthUtil.getToken(CreateAccountActivity.this, account, "oauth2:profile");
            Log.v("CreateAccountActivity",
                "Google : " +
                    googleAccount.getEmail() +
                    "," +
                    googleAccount.getDisplayName() +
                    "," +
                    googleAccount.getPhotoUrl());
          } catch (IOException e) {
            // The fetching failed (eg: net connection).
            e.printStackTrace();
          } catch (GoogleAuthException e) {
            // Non-transient exception.
            e.printStackTrace();
          }
          // Null when either exception was caught; onTokenReceived then leaves the form empty.
          return token;
        }

        // Runs on the main thread through onPostExecute. The same token fills both the password
        // and the access token, and a missing photo URL becomes an empty string so fillSignUpForm
        // always gets a string.
        protected void onTokenReceived(@Nullable String token) {
          if (token == null) {
            Toast.makeText(CreateAccountActivity.this, "There was a problem requesting access.", Toast.LENGTH_SHORT).show();
            return;
          }
          String photoUrl;
          if (googleAccount.getPhotoUrl() == null) {
            photoUrl = "";
          } else {
            photoUrl = googleAccount.getPhotoUrl().toString();
          }
          Log.v("CreateAccountActivity", "Google : photoUrl" + photoUrl);
          fillSignUpForm(
              googleAccount.getDisplayName(),
              googleAccount.getEmail(),
              token,
              /* photoUri */photoUrl,
              /* coverImageUrl */"",
              /* SNS_CATEGORY_NUMBER */googleType,
              /* SNS_USER_ID */googleAccount.getId(),
              /* SNS_ACCESS_TOKEN */token,
              /* SNS_ACCESS_TOKEN_SECRET */"");
        }

        @Override
        protected Object doInBackground(Object[] args) {
          return fetchToken((String[]) args);
        }

        @Override
        protected void onPostExecute(Object token) {
          onTokenReceived((String) token);
        }
      }.execute(new String[0]);
    } else {
      Toast.makeText(this, "There was a problem requesting access.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Asks the server whether a name or an email is already in use. Callers pass exactly one
   * non-empty value; if both were non-empty, only the name would be checked. The counter goes up
   * before the request and down in every callback (success, error status or failure), so the last
   * answer always reaches onDuplicateChecked.
   */
  private void checkDuplicateAccount(String username, String email) {
    pendingChecks++;
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    // Connection attempts give up after 15 seconds; read and write timeouts keep OkHttp's
    // defaults.
    clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
    // Adds an Accept: application/json header to each request and rebuilds it with its own method
    // and body, leaving it otherwise unchanged.
    clientBuilder.addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = request.newBuilder()
            .header("Accept", "application/json")
            .method(request.method(), request.body())
            .build();
        Response response = chain.proceed(newRequest);

        return response;
      }
    });
    OkHttpClient okHttpClient = clientBuilder.build();

    Retrofit.Builder builder = new Retrofit.Builder();
    Retrofit retrofit = builder
        .baseUrl(getString(R.string.domain))
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .client(okHttpClient)
        .build();
    if (!username.equals("")) {
      UserListApi userListApi = retrofit.create(UserListApi.class);
      userListApi.getUsers(username)
          .enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
              if (response.isSuccessful()) {
                Log.v("CreateAccountActivity", "" + response.body().getUsers().size());
                // A name counts as taken only when the lookup returns exactly one user. Zero
                // users, or an unsuccessful status, lets the sign-up go on.
                if (response.body().getUsers().size() == 1) {
                  mNameTextInputLayout.setError("This username is already taken");
                  if (focusView == null) {
                    focusView = mUsernameText;
                  }
                  hasError = true;
                }
              }
              onDuplicateChecked();
            }

            @Override
            public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
              // A network failure shows the error text but still counts the check down, so the
              // sign-up can go ahead without this lookup.
              Toast.makeText(CreateAccountActivity.this, "" + t, Toast.LENGTH_LONG).show();
              onDuplicateChecked();
            }
          });
    } else if (!email.equals("")) {
      UserByEmailApi userByEmailApi = retrofit.create(UserByEmailApi.class);
      userByEmailApi.getUserByEmail(email)
          .enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
              if (response.isSuccessful()) {
                Log.v("CreateAccountActivity", "" + response.body().getUsers().size());
                // Same rule as the name lookup: exactly one user returned marks the email as
                // taken.
                if (response.body().getUsers().size() == 1) {
                  mEmailTextInputLayout.setError("This email is already taken");
                  if (focusView == null) {
                    focusView = mEmailText;
                  }
                  hasError = true;
                }
              }
              onDuplicateChecked();
            }

            @Override
            public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
              Toast.makeText(CreateAccountActivity.this, "" + t, Toast.LENGTH_LONG).show();
              onDuplicateChecked();
            }
          });
    }
  }

  /**
   * Shows a social profile in the form and stores every value that is sent to the server later.
   * Every shown caller passes the provider's access token as password and a non-empty login type,
   * so attemptSignUp skips the password check for them.
   */
  private void fillSignUpForm(
      String SNS_USER_NAME,
      String SNS_USER_EMAIL,
      String password,
      String photoUri,
      String coverImageUrl,
      String SNS_CATEGORY_NUMBER,
      String SNS_USER_ID,
      String SNS_ACCESS_TOKEN,
      String SNS_ACCESS_TOKEN_SECRET) {
    // The name and email must be non-null because toString is called on them. The Facebook and
    // Twitter callers turn a missing email into an empty string.
    mUsernameText.setText(SNS_USER_NAME.toString());
    mEmailText.setText(SNS_USER_EMAIL.toString());

    // password is required if this is an email sign up
    if (!SNS_USER_ID.equals("")) {
      mPasswordTextInputLayout.setVisibility(View.INVISIBLE);
    }

    this.username = SNS_USER_NAME;
    this.email = SNS_USER_EMAIL;
    this.password = password;
    this.photoUrl = photoUri;
    this.coverImageUrl = coverImageUrl;
    this.loginType = SNS_CATEGORY_NUMBER;
    this.socialId = SNS_USER_ID;
    this.socialToken = SNS_ACCESS_TOKEN;
    this.tokenSecret = SNS_ACCESS_TOKEN_SECRET;
  }

  /**
   * Reads id and name with getString, which requires them, and reads email only when the response
   * has it. A missing id or name throws JSONException, which leaves the form as it was. The
   * picture URL is built from the user id.
   */
  private void handleFacebookProfile(JSONObject me) {
    try {
      String SNS_USER_ID = me.getString("id");
      String SNS_USER_NAME = me.getString("name");
      String SNS_USER_EMAIL = "";
      boolean hasEmail = me.has("email");
      if (hasEmail) {
        SNS_USER_EMAIL = me.getString("email");
      }
      String SNS_MEDIA_PATH = "https://graph.facebook.com/" + SNS_USER_ID + "/picture?type=large";
      Log.v("CreateAccountActivity",
          "Facebook : "
              + SNS_USER_ID
              + ","
              + SNS_USER_EMAIL
              + ","
              + SNS_USER_NAME
              + "," +
              "https://graph.facebook.com/" + SNS_USER_ID + "/picture?type=large");
      fillSignUpForm(
          SNS_USER_NAME,
          SNS_USER_EMAIL,
          com.facebook.AccessToken.getCurrentAccessToken().getToken(),
          SNS_MEDIA_PATH,
          "",
          facebookType,
          SNS_USER_ID,
          com.facebook.AccessToken.getCurrentAccessToken().getToken(),
          "");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private boolean isValidEmail(@NonNull String email) {
    boolean isValidEmail = false;
    String username = "[\\w\\.\\-]+";
    String domain = "(?:[\\w\\-]+\\.)+";
    String tld = "[\\w\\-]+";
    String pattern = username + "@" + domain + tld;
    Pattern emailPattern = Pattern.compile(pattern);
    isValidEmail = (emailPattern.matcher(email).matches());

    return isValidEmail;
  }

  /**
   * Accepts lengths 6 to 32 inclusive. A 5-character password fails the lower bound and a
   * 33-character one fails the upper; the characters themselves are not checked.
   */
  private boolean isValidPassword(@NonNull String password) {
    boolean isValid = false;
    if (password.length() < 33 && password.length() > 5) {
      isValid = true;
    }
    return isValid;
  }

  private void setupFacebookLogin() {
    com.facebook.FacebookSdk.sdkInitialize(this);
    callbackManager = com.facebook.CallbackManager.Factory.create();
    final com.facebook.AccessTokenTracker accessTokenTracker = new com.facebook.AccessTokenTracker() {
      @Override
      protected void onCurrentAccessTokenChanged(com.facebook.AccessToken oldAccessToken, com.facebook.AccessToken currentAccessToken) {
      }
    };
    // On success, the profile request starts; a cancel or an error only shows a toast and leaves
    // the form empty.
    LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        requestFacebookProfile(loginResult);
      }

      @Override
      public void onCancel() {
        Toast.makeText(CreateAccountActivity.this, "There was a problem requesting access", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onError(FacebookException e) {
        Toast.makeText(CreateAccountActivity.this, "There was a problem requesting access", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Builds the Google API client with email and profile requested. enableAutoManage ties the
   * client to this activity's lifecycle and sends connection failures to onConnectionFailed.
   */
  private void setupGoogleSignIn() {
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestProfile()
        .build();

    // Build the API client with the sign-in options in gso.
    googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
  }

  private void startGoogleSignIn() {
    Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
    // The result comes back in onActivityResult under this same request code, where
    // handleGoogleSignIn takes it.
    startActivityForResult(signInIntent, 9001);
  }

  private void setupTwitterKit() {
    TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterKey, twitterSecret);
    io.fabric.sdk.android.Fabric.with(this, new com.twitter.sdk.android.Twitter(authConfig));
  }

  /**
   * Authorizes with Twitter, then calls verifyCredentials on the active session to get the user
   * object. A failure at either step only shows a toast.
   */
  private void startTwitterLogin() {
    twitterAuthClient = new TwitterAuthClient();
    twitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
      @Override
      public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
        twitterSession = result.data;
        com.twitter.sdk.android.Twitter.getApiClient(com.twitter.sdk.android.Twitter.getSessionManager().getActiveSession())
            .getAccountService()
            .verifyCredentials(true, false, new com.twitter.sdk.android.core.Callback<User>() {
          @Override
          public void success(com.twitter.sdk.android.core.Result<User> result) {
            twitterUser = result.data;
            Log.v("CreateAccountActivity",
                "Twitter : "
                    + twitterSession.getUserId() + "," + twitterSession.getUserName()
                    + ","
                    + "EMAIL : " + twitterUser.email + "," + twitterUser.profileImageUrl);
            // A null email leaves the form's email empty and asks the user to type one, which
            // attemptSignUp then requires.
            String email = "";

            // show warning if there is no email
            if (twitterUser.email == null) {
              Toast toast = Toast.makeText(getApplicationContext(), "Please input email address", Toast.LENGTH_LONG);
              toast.setGravity(Gravity.CENTER, 0, 0);
              toast.show();
            } else {
              email = twitterUser.email.toString();
            }

            // Only this provider supplies a token secret. The numeric user id becomes a string by
            // concatenation.
            fillSignUpForm(
                /* SNS_USER_NAME */twitterSession.getUserName(),
                /* SNS_USER_EMAIL */email,
                /* PASSWORD */twitterSession.getAuthToken().token,
                /* SNS_MEDIA_PATH */twitterUser.profileImageUrl,
                /* coverImageUrl */"",
                /* SNS_CATEGORY_NUMBER */twitterType,
                /* SNS_USER_ID */"" + twitterSession.getUserId(),
                /* SNS_ACCESS_TOKEN */"" + twitterSession.getAuthToken().token,
                /* SNS_ACCESS_TOKEN_SECRET */"" + twitterSession.getAuthToken().secret);
          }

          @Override
          public void failure(TwitterException e) {
            Toast.makeText(CreateAccountActivity.this, "There was a problem requesting access", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void failure(TwitterException e) {
        Toast.makeText(CreateAccountActivity.this, "There was a problem requesting access", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Checks the form in the order name, email, password, and starts a duplicate lookup for a
   * non-empty name and for a well-formed email. The submit never happens here. With no local
   * error, the name and email are stored and onDuplicateChecked submits once every lookup has
   * answered. Example: an empty name with a valid email sends one lookup, marks the name, and
   * focuses it now and again when the lookup answers.
   */
  private void attemptSignUp() {
    hasError = false;
    focusView = null;

    // Reset errors.
    mNameTextInputLayout.setError(null);
    mEmailTextInputLayout.setError(null);
    mPasswordTextInputLayout.setError(null);
    mNameTextInputLayout.setErrorEnabled(false);
    mEmailTextInputLayout.setErrorEnabled(false);
    mPasswordTextInputLayout.setErrorEnabled(false);

    // Store values at the time of the sign-up attempt.
    String username = mUsernameText.getText().toString();
    String email = mEmailText.getText().toString();
    String password = mPasswordText.getText().toString();

    // Check for a valid username.
    if (TextUtils.isEmpty(username)) {
      mNameTextInputLayout.setError(getString(R.string.error_field_required));
      if (focusView == null) {
        focusView = mUsernameText;
      }
      hasError = true;
    } else {
      // Started only when the field passes its local check, so pendingChecks counts exactly the
      // lookups that were sent.
      checkDuplicateAccount(username, "");
    }

    // Check for a valid email address.
    if (TextUtils.isEmpty(email)) {
      mEmailTextInputLayout.setError(getString(R.string.error_field_required));
      if (focusView == null) {
        focusView = mEmailText;
      }
      hasError = true;
    } else if (!isValidEmail(email)) {
      mEmailTextInputLayout.setError(getString(R.string.error_invalid_email));
      if (focusView == null) {
        focusView = mEmailText;
      }
      hasError = true;
    } else {
      checkDuplicateAccount("", email);
    }

    // Check for a valid password, only for an email sign-up.
    if (loginType.equals("")) {
      if (TextUtils.isEmpty(password)) {
        mPasswordTextInputLayout.setError(getString(R.string.error_field_required));
        if (focusView == null) {
          focusView = mPasswordText;
        }
        hasError = true;
      } else if (!isValidPassword(password)) {
        mPasswordTextInputLayout.setError(getString(R.string.error_invalid_password));
        if (focusView == null) {
          focusView = mPasswordText;
        }
        hasError = true;
      } else {
        // Social sign-ups never reach this line, so their password stays the token stored by
        // fillSignUpForm.
        this.password = password;
      }
    }

    // focusView is never null here, because every branch that sets hasError first fills focusView
    // if it is empty.
    if (hasError) {
      // There was an error; don't attempt sign-up and focus the first
      // form field with an error.
      focusView.requestFocus();
    } else {
      // The account creation request is sent once the duplicate checks have answered.
      this.username = username;
      this.email = email;
    }
  }

  /** Runs as each duplicate check answers: after the last one, signs up unless a field failed. */
  private void onDuplicateChecked() {
    // Retrofit delivers these callbacks on the main thread, so the counter needs no locking. With
    // both lookups sent, the first answer takes it from 2 to 1 and the second from 1 to 0, which
    // triggers the submit or the focus.
    pendingChecks--;
    if (pendingChecks == 0) {
      if (hasError) {
        focusView.requestFocus();
      } else {
        submitAccountCreation();
      }
    }
  }

  /**
   * Sends the stored fields as a User2 to the create endpoint. On success it goes on to
   * finishSignUp with the dialog still showing; on an error status or a failure it shows a toast
   * and removes the dialog.
   */
  private void submitAccountCreation() {
    // Removes any earlier dialog so that it is not left on screen behind the new one.
    dismissProgress();
    progressDialog = new ProgressDialog(this, R.style.AppFullScreenTheme);

    progressDialog.setCancelable(false);
    progressDialog.show();
    // Called after show, because the progress dialog sets its own layout when it is first shown
    // and would otherwise replace the custom one.
    progressDialog.setContentView(R.layout.custom_progress_dialog);

    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
    // Same Accept header interceptor as in checkDuplicateAccount.
    clientBuilder.addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = request.newBuilder()
            .header("Accept", "application/json")
            .method(request.method(), request.body())
            .build();
        Response response = chain.proceed(newRequest);

        return response;
      }
    });
    OkHttpClient okHttpClient = clientBuilder.build();

    Retrofit.Builder builder = new Retrofit.Builder();
    Retrofit retrofit = builder
        .baseUrl(getString(R.string.domain))
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .client(okHttpClient)
        .build();
    UserCreateApi userCreateApi = retrofit.create(UserCreateApi.class);
    User2 user = new User2(username, email, password, photoUrl, coverImageUrl, loginType, socialId, socialToken, tokenSecret);
    userCreateApi.createUser(user)
        .enqueue(new retrofit2.Callback<UserResponse>() {
          @Override
          public void onResponse(retrofit2.Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
            if (response.isSuccessful()) {
              finishSignUp();
            } else {
              Toast.makeText(CreateAccountActivity.this, "Failed create account", Toast.LENGTH_LONG).show();
              dismissProgress();
            }
          }

          @Override
          public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
            Toast.makeText(CreateAccountActivity.this, "Failed create account", Toast.LENGTH_LONG).show();
            dismissProgress();
          }
        });

  }

  /**
   * Logs in with the same fields that just created the account. On success it saves the returned
   * code under the key token in private preferences, opens MainActivity with the code and user
   * details as extras, logs a create_account analytics event, sets RESULT_OK and finishes.
   * Otherwise the dialog is removed and a toast shows.
   */
  private void finishSignUp() {
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
    clientBuilder.addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = request.newBuilder().header("Accept", "application/json").method(request.method(), request.body()).build();
        Response response = chain.proceed(newRequest);

        return response;
      }
    });
    OkHttpClient okHttpClient = clientBuilder.build();

    Retrofit.Builder builder = new Retrofit.Builder();
    Retrofit retrofit = builder.baseUrl(getString(R.string.domain)).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).client(okHttpClient).build();
    LoginApi loginApi = retrofit.create(LoginApi.class);
    User2 user = new User2(
        username, email, password, photoUrl, coverImageUrl, loginType, socialId, socialToken, tokenSecret);
    loginApi.login(user)
        .enqueue(new retrofit2.Callback<UserResponse>() {
          @Override
          public void onResponse(retrofit2.Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
            if (response.isSuccessful()) {
              UserResponse userResponse = response.body();
              SharedPreferences prefs = getSharedPreferences("token", MODE_PRIVATE);
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("token", userResponse.getCode());
              editor.apply();
              Intent intent = new Intent(CreateAccountActivity.this, MainActivity.class);
              intent.putExtra("user_token", userResponse.getCode());
              intent.putExtra("user_name", userResponse.getUser().getUserName());
              intent.putExtra("user_email", userResponse.getUser().getEmail());
              intent.putExtra("user_icon", userResponse.getUser().getUserImageUrl());
              intent.putExtra("user_id", userResponse.getUser().getUserId());
              startActivity(intent);
              overridePendingTransition(R.anim.slide_in_from_bottom, android.R.anim.fade_out);
              dismissProgress();
              Bundle analyticsBundle = new Bundle();
              analytics.logEvent("create_account", analyticsBundle);
              Log.v("Analytics", "create_account");
              Intent returnIntent = new Intent();
              // Tells the activity that started this screen that sign-up ended with a login.
              setResult(RESULT_OK, returnIntent);
              finish();
            } else {
              // The account already exists at this point, so the user is told to sign in.
              dismissProgress();
              Toast.makeText(CreateAccountActivity.this, "Failed sign in", Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
            dismissProgress();
            Toast.makeText(CreateAccountActivity.this, "" + t, Toast.LENGTH_LONG).show();
          }
        });
  }

  /**
   * Does nothing when no dialog is showing, so it can be called before each new dialog and on
   * every end path. Clearing the field keeps the null-when-hidden rule.
   */
  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Receives the Google API connection failures routed here by enableAutoManage; it takes no
   * action.
   */
  @Override
  public void onConnectionFailed(@NonNull com.google.android.gms.common.ConnectionResult connectionResult) {
  }

  /**
   * Every result first removes the progress dialog that onClick showed, then is routed by request
   * code. 9001 is the Google sign-in started here. The branches marked facebook and twitter hand
   * the result to those SDKs so that their callbacks run. 999 with RESULT_OK closes this screen as
   * well.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    dismissProgress();
    if (requestCode == 9001) {
      // google
      com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleGoogleSignIn(result);
    } else if (requestCode == 64206) {
      // facebook
      callbackManager.onActivityResult(requestCode, resultCode, data);
    } else if (requestCode == 140) {
      // twitter
      new com.twitter.sdk.android.core.identity.TwitterLoginButton(this).onActivityResult(requestCode, resultCode, data);
    } else if (requestCode == 999 && resultCode == RESULT_OK) {
      finish();
    }
    Log.v("requestCode", "requestCode : " + requestCode);
  }

  /**
   * All four buttons first get a fresh non-cancelable progress dialog. The social buttons keep it
   * until onActivityResult; the sign-up button removes it at once, since its own submit shows
   * another.
   */
  @OnClick({R.id.sign_up_twitter, R.id.sign_up_facebook, R.id.sign_up_google,
      R.id.sign_up_button})
  @Override
  public void onClick(View v) {
    dismissProgress();
    progressDialog = new ProgressDialog(this, R.style.AppFullScreenTheme);

    progressDialog.setCancelable(false);
    progressDialog.show();
    progressDialog.setContentView(R.layout.custom_progress_dialog);

    if (v.getId() == R.id.sign_up_google) {
      startGoogleSignIn();
    } else if (v.getId() == R.id.sign_up_twitter) {
      startTwitterLogin();
    } else if (v.getId() == R.id.sign_up_facebook) {
      // Asks for the public_profile and email read permissions. The answer returns through
      // onActivityResult to the callback registered in setupFacebookLogin.
      LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    } else if (v.getId() == R.id.sign_up_button) {
      dismissProgress();
      Log.v("sign_up_button", "/** sign_up_button **/");
      // hide keyboard
      if (getCurrentFocus() != null) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      attemptSignUp();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
    setContentView(R.layout.activity_create_account);

    // Must run before the toolbar is used, because mToolbar and the other annotated views are
    // injected here.
    ButterKnife.bind(this);

    setSupportActionBar(mToolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    Drawable drawable = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
    // Tints the back arrow with the loginDrawerArrowColor resource; SRC_ATOP keeps the arrow's
    // shape and replaces its colour.
    drawable.setColorFilter(getResources().getColor(R.color.loginDrawerArrowColor), PorterDuff.Mode.SRC_ATOP);
    getSupportActionBar().setHomeAsUpIndicator(drawable);
    getSupportActionBar().setTitle(null);

    analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(CreateAccountActivity.this);

    /** facebook, google and twitter login **/
    twitterKey = getString(R.string.twitter_key);
    twitterSecret = getString(R.string.twitter_secret);
    setupFacebookLogin();
    setupGoogleSignIn();
    setupTwitterKit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue = true;

    // The toolbar's home arrow closes the screen. Other items fall through to the default handling
    // and its return value.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      default:
        retValue = super.onOptionsItemSelected(item);
        break;
    }
    return retValue;
  }

}
