/*
 * Receives a shared or opened link, lets the user choose tags for it, and posts it as a new item.
 * onCreate builds the bearer token, then loadTags fetches the user's tags. Once the tags arrive,
 * the first http or https address in the intent's text or data goes to showTagDialog. Confirming
 * the dialog gathers tag keys into a UrlTagsRequest for addItem, which posts it and ends the
 * activity on every outcome. Both calls are asynchronous Retrofit requests, and the dialog and the
 * interceptors later read the tags and token fields.
 */
package jp.co.selnonor.coelacanth.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.selnonor.coelacanth.api.ItemCreateApi;
import jp.co.selnonor.coelacanth.api.ItemsResponse;
import jp.co.selnonor.coelacanth.api.TagListApi;
import jp.co.selnonor.coelacanth.api.TagResponse;
import jp.co.selnonor.coelacanth.api.UrlTagsRequest;
import jp.co.selnonor.coelacanth.dialog.TagDialogListener;
import jp.co.selnonor.coelacanth.dialog.TagItem;
import jp.co.selnonor.coelacanth.dialog.ui.TagEditDialog;

import me.rrow.merrow.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class IntentAddItemActivity extends AppCompatActivity {
    private final String tag = "IntentAddItemActivity";
    private TagEditDialog tagDialog;
    /**
     * Holds the last successful add reply; it is only read for logging.
     */
    private ItemsResponse addItemResponse;
    /**
     * Raw tag reply, which loadTags reads to build the tags list.
     */
    private TagResponse tagsResponse;
    /**
     * The user's tags as dialog items. loadTags fills this before it calls showTagDialog, and that
     * is the only place this class opens the dialog, so the list is in place whenever the dialog
     * appears.
     */
    private List<TagItem> tags;
    /**
     * Set in onCreate before any request. The interceptors read this field each time a request is
     * sent, not when the client is built.
     */
    private String token;
    private com.google.firebase.analytics.FirebaseAnalytics analytics;

    /**
     * Posts the request and reports the result as a toast, then closes the activity on every path.
     * Status 500 is shown as an invalid URL and 400 as an item already added. Any other failure
     * code asks the user to try again, and a network failure shows the throwable.
     */
    private void addItem(UrlTagsRequest request) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Only connection setup is limited to 15 seconds; reads and writes keep the client
        // defaults.
        httpClient.connectTimeout(15, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Copies the call's method and body so that only the two headers change, and
                // rebuilds the header value from the token field on each call.
                Request request = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + token)
                        .method(original.method(), original.body()).build();

                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        // Each call builds its own client and Retrofit instance for the domain resource, with Gson
        // decoding the JSON.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.domain)).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        ItemCreateApi api = retrofit.create(ItemCreateApi.class);

        api.postItem(request).enqueue(new retrofit2.Callback<ItemsResponse>() {
                                     @Override
                                     public void onResponse(retrofit2.Call<ItemsResponse> call, retrofit2.Response<ItemsResponse> response) {
                                         if (response.isSuccessful()) {
                                             com.google.gson.Gson gson = new com.google.gson.Gson();
                                             System.out.println("response.addItem: " + gson.toJson(response.body()));
                                             addItemResponse = response.body();
                                             System.out.println("response.addItem: " + addItemResponse.getResult());
                                             Toast.makeText(IntentAddItemActivity.this, "Success", Toast.LENGTH_LONG).show();
                                             // finish only schedules the close, so the analytics
                                             // event below is still logged.
                                             finish();

                                             Bundle bundle = new Bundle();
                                             analytics.logEvent("add_item_intent", bundle);
                                             Log.v("Analytics", "add_item_intent");

                                         } else {
                                             if (response.code() == 500) {
                                                 Toast.makeText(IntentAddItemActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                                             } else if (response.code() == 400) {
                                                 Toast.makeText(IntentAddItemActivity.this, "error : Already added", Toast.LENGTH_LONG).show();
                                             } else {
                                                 Toast.makeText(IntentAddItemActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                                             }
                                             finish();
                                         }
                                     }

                                     @Override
                                     public void onFailure(retrofit2.Call<ItemsResponse> call, Throwable t) {
                                         Toast.makeText(IntentAddItemActivity.this, "error : " + t, Toast.LENGTH_LONG).show();
                                         finish();
                                     }
                                 }
        );

    }

    /**
     * Fetches the user's tags, then takes the address to add from the launching intent and opens
     * the tag dialog, so the dialog never opens before the list is ready. A failure status or
     * network error shows a toast and closes the activity, with the same status messages as
     * addItem.
     */
    private void loadTags() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(15, TimeUnit.SECONDS);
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

        // BASIC logs the request line and the response status and size, without headers or bodies.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.domain)).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        TagListApi api = retrofit.create(TagListApi.class);

        api.getTags().enqueue(new retrofit2.Callback<TagResponse>() {
                            @Override
                            public void onResponse(retrofit2.Call<TagResponse> call, retrofit2.Response<TagResponse> response) {
                                if (response.isSuccessful()) {
                                    tagsResponse = response.body();
                                    // The list is rebuilt on each successful load. The name holds
                                    // the tag id as text and the key holds the tag name, and
                                    // onTagsChanged sends keys, so the request carries names.
                                    tags = new ArrayList<TagItem>();
                                    for (int i = 0; i < tagsResponse.getTags().size(); i++) {
                                        TagItem tagItem = new TagItem();
                                        tagItem.setName(tagsResponse.getTags().get(i).getTagId().toString());
                                        tagItem.setKey(tagsResponse.getTags().get(i).getTagName());
                                        tags.add(tagItem);
                                    }

                                    Log.v(tag, getIntent().getAction().toString());

                                    // ACTION_SEND reads the address from the shared text and
                                    // ACTION_VIEW reads it from the intent data. Any other action
                                    // opens no dialog.
                                    if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                                        String text = getIntent().getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
                                        Log.v(tag, "ACTION_SEND : " + text);

                                        Pattern pattern = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
                                        Matcher matcher = pattern.matcher(text);
                                        if (matcher.find()) {
                                            String url = matcher.group(0).toString();
                                            Log.v(tag, matcher.group(0).toString());

                                            // Opens in add mode with the found address and no tags
                                            // preselected.
                                            showTagDialog(url, 0, true, new ArrayList<TagItem>());
                                        } else {
                                            // Nothing to add, so the activity ends as on the
                                            // error paths.
                                            Toast.makeText(IntentAddItemActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                                        Uri url_intent = getIntent().getData();
                                        // With no data, this fixed address is matched instead, so
                                        // the dialog still opens with it filled in.
                                        String text = "https://www.google.co.jp/";
                                        if (getIntent().getData() != null) {
                                            text = url_intent.toString();
                                        }

                                        Log.v(tag, "ACTION_VIEW : " + text);

                                        // Uses the same pattern as the send branch, so the data
                                        // URI must itself begin with http or https. Any other
                                        // scheme ends in the invalid URL toast.
                                        Pattern pattern = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
                                        Matcher matcher = pattern.matcher(text);
                                        if (matcher.find()) {
                                            String url = matcher.group(0).toString();
                                            Log.v(tag, matcher.group(0).toString());

                                            showTagDialog(url, 0, true, new ArrayList<TagItem>());
                                        } else {
                                            Toast.makeText(IntentAddItemActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }
                                } else {
                                    if (response.code() == 500) {
                                        Toast.makeText(IntentAddItemActivity.this, "error : Invalid URL", Toast.LENGTH_LONG).show();
                                    } else if (response.code() == 400) {
                                        Toast.makeText(IntentAddItemActivity.this, "error : Already added", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(IntentAddItemActivity.this, "error : Please try again", Toast.LENGTH_LONG).show();
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<TagResponse> call, Throwable t) {
                                // Shows only the throwable's text, without the error prefix that
                                // addItem uses.
                                Toast.makeText(IntentAddItemActivity.this, "" + t, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
        );

    }

    /**
     * Builds and shows a non-cancelable tag editor for url, with the loaded tags as choices and
     * selectTags as already chosen. onTagsChanged checks the URL and hands the tags to addItem.
     * onReset closes the dialog and the activity.
     */
    public void showTagDialog(String url, int position, boolean isAdd, List<TagItem> selectTags) {
        tagDialog = new TagEditDialog();
        tagDialog.setUrlHint("http://www.example.com");
        tagDialog.setSubDescription(getString(R.string.add_tags));
        tagDialog.setPositiveText("OK");
        tagDialog.setNegativeText("CANCEL");
        tagDialog.setSelectedTags(selectTags);
        tagDialog.setUserTags(tags);
        tagDialog.setUrlText(url);
        tagDialog.setAddMode(isAdd);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        tagDialog.setConfirmListener(new TagDialogListener() {
            @Override
            public void onReset() {
                // Closes the dialog, then the activity. The zero arguments to
                // overridePendingTransition turn off the transition animation.
                tagDialog.getDialog().dismiss();
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onTagsChanged(final List<TagItem> tags, final List<TagItem> selectedTags, final String url) {
                if (URLUtil.isValidUrl(url)) {
                    // Keys from the tags list come first, then the selected ones. A key found in
                    // both lists is added twice, because nothing removes duplicates. The parameter
                    // tags shadows the field of the same name.
                    List<String> tagNames = new ArrayList<>();
                    for (TagItem tagItem : tags) {
                        tagNames.add(tagItem.getKey());
                        Log.v("IntentAddItemActivity", tagItem.getKey());
                    }
                    for (TagItem tagItem : selectedTags) {
                        tagNames.add(tagItem.getKey());
                        Log.v("IntentAddItemActivity", tagItem.getKey());
                    }

                    UrlTagsRequest request = new UrlTagsRequest();
                    request.setTagsName(tagNames);
                    request.setUrl(url);
                    addItem(request);

                } else {
                    Toast.makeText(IntentAddItemActivity.this, "Please enter a valid URL", Toast.LENGTH_LONG).show();
                }
            }
        });
        tagDialog.setTitle(getString(R.string.add_item));
        tagDialog.setDeleteListener(null);
        // Back presses and taps outside don't close it, so it ends only through the listener paths
        // above.
        tagDialog.setCancelable(false);
        tagDialog.show(getSupportFragmentManager(), "fragment_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        // The bearer value is the stored token joined with a string resource, then Base64 encoded.
        // NO_WRAP keeps it on one line so it fits in a single header.
        token = Base64.encodeToString((sp.getString("token", "") + getString(R.string.merrow_secret)).getBytes(), Base64.NO_WRAP);
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        // Called last, once token and analytics are set, because the interceptors read the token
        // and addItem's success path logs through analytics.
        loadTags();
    }
}
