/*
 * Shows a contact form pre-filled with the user's name and email, checks its three fields, and
 * posts them to the server as a comment. onCreate builds a Base64 auth token from the saved token
 * and a string resource. onCreateView binds the views and fills name and email from default
 * preferences, falling back to the fragment arguments. A tap on send runs submitForm, which
 * validates the fields and, when all pass, calls sendRequest; that shows a blocking progress
 * dialog and enqueues the call, and its callbacks dismiss the dialog and report with a toast. The
 * pending call and the dialog are kept in fields so onDestroy can cancel and close them.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import retrofit2.Retrofit;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.selnonor.coelacanth.api.CommentRequest;
import jp.co.selnonor.coelacanth.api.ContactApi;
import jp.co.selnonor.coelacanth.api.UserResponse;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ContactUsFragment extends Fragment {

    /**
     * Default shared preferences, set in onCreate and read in onCreateView for the saved name and
     * email.
     */
    private SharedPreferences preferences;
    @BindView(R.id.name_text_input_layout)
    TextInputLayout nameTextInputLayout;
    @BindView(R.id.email_text_input_layout)
    TextInputLayout emailTextInputLayout;
    @BindView(R.id.comments_text_input_layout)
    TextInputLayout commentsTextInputLayout;
    @BindView(R.id.name)
    EditText nameEditText;
    @BindView(R.id.email)
    EditText emailEditText;
    @BindView(R.id.comments)
    EditText commentsEditText;
    @BindView(R.id.send_button)
    Button mSendButton;

    private ProgressDialog progressDialog;
    private String userName;
    private String userEmail;
    /**
     * Reset at the start of each submitForm; it turns true as soon as any field fails a check.
     */
    private boolean hasErrors;
    /**
     * Holds the first field that failed, checked in name, email, comments order, and gets focus
     * when validation fails.
     */
    private View focusView;
    private String authToken;
    /**
     * The last enqueued contact call, kept so onDestroy can cancel it; each send replaces it.
     */
    private retrofit2.Call<UserResponse> contactCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token comes from the private "token" preferences file; the credential is that token
        // followed by a string resource.
        SharedPreferences prefs = getActivity().getSharedPreferences("token", Activity.MODE_PRIVATE);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String token = prefs.getString("token", "");
        String credential = token + getString(R.string.merrow_secret);
        // NO_WRAP keeps the Base64 text on one line, so it fits in a single Authorization header
        // value.
        this.authToken = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        ButterKnife.bind(this, view);

        // A value saved in default preferences wins, and the argument is used only when that key
        // is absent; getArguments() is dereferenced here, so the fragment needs arguments set.
        userName = preferences.getString("user_name", getArguments().getString("user_name"));
        userEmail = preferences.getString("user_email", getArguments().getString("user_email"));

        nameEditText.setText(userName);
        emailEditText.setText(userEmail);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A message still being sent is dropped with the screen, so its reply touches no view.
        dismissProgress();
        if (contactCall != null) {
            contactCall.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.send_button)
    void onClick(View view) {
        // Only the send button is bound to this handler, so the switch has a single case.
        switch (view.getId()) {
            case R.id.send_button:
                submitForm();
                break;
        }
    }

    private void submitForm() {
        // Errors from an earlier attempt are cleared first, so only problems with the current
        // input are shown.
        hasErrors = false;
        focusView = null;

        nameTextInputLayout.setError(null);
        emailTextInputLayout.setError(null);
        commentsTextInputLayout.setError(null);

        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String comments = commentsEditText.getText().toString();
        Log.v("ContactUsFragment", comments);

        // Validation
        if (TextUtils.isEmpty(name)) {
            nameTextInputLayout.setError(getString(R.string.error_field_required));
            // Keeps the earliest failing field: with name and email both empty, focus stays on
            // name and the email check leaves it alone.
            focusView = (focusView == null) ? nameEditText : focusView;
            hasErrors = true;
        }

        if (TextUtils.isEmpty(email)) {
            emailTextInputLayout.setError(getString(R.string.error_field_required));
            focusView = (focusView == null) ? emailEditText : focusView;
            hasErrors = true;
        } else if (!isValidEmail(email)) {
            emailTextInputLayout.setError(getString(R.string.error_invalid_email));
            focusView = (focusView == null) ? emailEditText : focusView;
            hasErrors = true;
        }

        if (comments.isEmpty()) {
            commentsTextInputLayout.setError(getString(R.string.error_field_required));
            focusView = (focusView == null) ? commentsEditText : focusView;
            hasErrors = true;
        } else if (!isValidComments(comments)) {
            focusView = (focusView == null) ? commentsEditText : focusView;
            hasErrors = true;
        }

        if (hasErrors) {
            // focusView is non-null here, because every branch that sets hasErrors also sets
            // focusView.
            focusView.requestFocus();
        } else {
            // perform the request
            sendRequest();
            Log.v("ContactUsFragment", "Comments OK！");
        }
    }

    private void sendRequest() {
        // Closes any dialog left from an earlier send before a new one is made, so the field holds
        // at most one.
        dismissProgress();

        // progressDialog
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        // Not cancelable, so back cannot close it; dismissProgress in each callback or in onDestroy
        // is the only way it goes away.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set after show, because the dialog builds its own content when first shown and would
        // replace a layout set earlier.
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        // client
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // timeout
        clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        // header
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Every request from this client gets an Accept: application/json header and the
                // Bearer token; the rest is rebuilt from the original request.
                Request original = chain.request();
                // request with header
                Request request = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + authToken)
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });
        // Only a connect timeout is set; read and write timeouts keep OkHttp's defaults. A new
        // client and Retrofit instance are built for each send, with the domain string resource as
        // base URL.
        OkHttpClient client = clientBuilder.build();
        // retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.domain))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(client)
                .build();

        ContactApi service = retrofit.create(ContactApi.class);
        // The field text is read again here; submitForm has just checked this same text.
        CommentRequest contactRequest = new CommentRequest(nameEditText.getText().toString(), emailEditText.getText().toString(), commentsEditText.getText().toString());
        Gson gson = new Gson();
        System.out.println("response : " + gson.toJson(contactRequest));
        // Stored before enqueue so that onDestroy can cancel the call while it is in flight.
        contactCall = service.postContact(contactRequest);
        contactCall.enqueue(new retrofit2.Callback<UserResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
                        // isSuccessful covers status codes 200 to 299; any other status reaches
                        // the else branch, not onFailure.
                        if (response.isSuccessful()) {
                            dismissProgress();
                            Gson gson = new Gson();
                            System.out.println("response : " + gson.toJson(response.body()));
                            Toast.makeText(getActivity(), "Thank you for contacting us", Toast.LENGTH_LONG).show();
                            // Only the comments field is cleared on success; name and email stay
                            // for another message.
                            commentsEditText.setText("");
                        } else {
                            dismissProgress();
                            Toast.makeText(getActivity(), "error : Please try again", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
                        // A call cancelled in onDestroy ends up here; returning early skips the
                        // dialog and toast for a screen that is already going away.
                        if (call.isCanceled()) {
                            return;
                        }
                        dismissProgress();
                        Toast.makeText(getActivity(), "error : " + t, Toast.LENGTH_LONG).show();
                    }
                });
    }

    // email validation
    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("[\\w\\.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Nulls the field after dismissing, so repeated calls from the callbacks and onDestroy do
     * nothing after the first.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Comments validation
    private boolean isValidComments(String comments) {
        // True for up to 1000 characters; length counts UTF-16 code units, not visible characters.
        return comments.length() < 1001;
    }
}
