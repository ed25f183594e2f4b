/*
 * Base class for Robolectric tests. Before each test it starts the API server on the port from
 * R.string.domain with the app's secret string and registers a browser activity; after each test
 * it drains the main looper and stops the server. Helpers run the looper until a condition holds
 * or draw frames. Others create users and items on the server over plain OkHttp with the bearer
 * scheme the app uses, so each screen opens on known data.
 */
package jp.co.selnonor.coelacanth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import jp.co.selnonor.coelacanth.activity.MainActivity;
import me.rrow.merrow.R;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/**
 * Starts the API server stand-in at R.string.domain for each test and gives the tests a way to
 * make data on it directly, so each job runs from its own start against a server it knows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context app;
    protected ApiServer server;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        // Only the port is taken from the domain resource, so the app's configured address reaches
        // this server; the shared secret makes tokens built on both sides agree.
        server = ApiServer.start(Uri.parse(app.getString(R.string.domain)).getPort(),
                app.getString(R.string.merrow_secret));
        // A browser, so that the app's chooser has an app besides itself to offer.
        // Registered by intent filter, so that every http(s) URL resolves to it, not "http://" alone.
        android.content.ComponentName browser = new android.content.ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // Both schemes share one filter, and the default category lets an implicit view intent
        // resolve to this activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    @After
    public void stopServer() {
        // Runs what is still queued, ButterKnife's re-enabling of clicks among it (a static flag
        // that a click clears until the looper runs), so the next test's clicks are not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Moves the looper's clock on with the real one, so that delayed deliveries come too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that holds on the last step
            // still passes; otherwise this fails once 30 s of real time have passed.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                // The real sleep gives background work, such as OkHttp calls to the server, time
                // to finish between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric lays views out but does not draw them: draws the screen for 0.8 s of the looper's
     * clock, so that what moves on draw (drawer, pager, scrolling) and timed animations run.
     */
    protected static void frames(Activity screen) {
        android.view.View decor = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 40 steps of 20 ms make up the 0.8 s, with one draw after each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /**
     * Runs the looper until a sign-up or sign-in screen closes; checks that it closed with RESULT_OK
     * after opening MainActivity with the token it stored; returns that intent.
     */
    protected Intent awaitMain(Activity screen) {
        // Waits for finish() first; the started intent and the result are then read from
        // Robolectric's records.
        await(screen::isFinishing);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String token = app.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        // The token stored under "token" must be the one passed on as user_token.
        assertEquals(token, main.getStringExtra("user_token"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return main;
    }

    /** Calls the server as the given user (null: no token) and returns the JSON answer. */
    protected JsonObject call(String method, String path, Object body, String code) throws IOException {
        // server.url() holds the scheme, host and port; path begins with a slash, as in "/me/".
        Request.Builder request = new Request.Builder().url(server.url() + path);
        if (code != null) {
            String secret = app.getString(R.string.merrow_secret);
            // Builds the same header as the app: code joined with the secret string, then
            // Base64-encoded. java.util's encoder adds no line breaks, which matches NO_WRAP on
            // the app side.
            request.header("Authorization", "Bearer "
                    + Base64.getEncoder().encodeToString((code + secret).getBytes()));
        }
        RequestBody content = body == null ? null
                : RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body));
        // OkHttp needs a body for POST and PUT and refuses one for GET, so a missing body becomes
        // an empty one except on GET and DELETE.
        request.method(method, content == null && !method.equals("GET") && !method.equals("DELETE")
                ? RequestBody.create(null, new byte[0]) : content);
        try (Response response = http.newCall(request.build()).execute()) {
            String text = response.body().string();
            // A non-success status becomes an IOException carrying the status code and body text,
            // so a test fails at the call that was refused.
            if (!response.isSuccessful()) throw new IOException(response.code() + " " + text);
            return new Gson().fromJson(text, JsonObject.class);
        }
    }

    /** Signs a user up on the server and logs in; returns the login code. */
    protected String signUp(String name) throws IOException {
        JsonObject user = new JsonObject();
        user.addProperty("user_name", name);
        user.addProperty("email", name + "@example.com");
        user.addProperty("password", "secret1");
        call("POST", "/users/", user, null);
        // What remains, the email and password, is the login body.
        user.remove("user_name");
        return call("POST", "/login/", user, null).get("code").getAsString();
    }

    /** Signs up and stores the code as SignInActivity does; returns the intent that opens the main screen. */
    protected Intent signedIn(String name) throws IOException {
        String code = signUp(name);
        // commit() writes at once, so the screen built next reads the token.
        app.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", code).commit();
        // The first entry of the users array from /me/ supplies the icon URL and the id that the
        // intent carries.
        JsonObject me = call("GET", "/me/", null, code).getAsJsonArray("users").get(0).getAsJsonObject();
        return new Intent(app, MainActivity.class)
                .putExtra("user_token", code)
                .putExtra("user_name", name)
                .putExtra("user_email", name + "@example.com")
                .putExtra("user_icon", me.get("user_image_url").getAsString())
                .putExtra("user_id", me.get("user_id").getAsString());
    }

    /** Saves an item with tags for the user whose code is given; returns its id. */
    protected String addItem(String code, String url, String... tags) throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("url", url);
        item.add("tags_name", new Gson().toJsonTree(tags));
        // Returns the whole JSON answer as text, not a single field.
        return call("POST", "/items/", item, code).toString();
    }
}
