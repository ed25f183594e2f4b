/*
 * Covers MainActivity's drawer, which holds a tags view and a users view. NATIVE graphics mode
 * lets the PNGs written by image() decode, so pixel() can sample them. The first test seeds the
 * server with a profile carrying images, a follow and 100 tagged items, then checks the entries,
 * badges, header and the private_mode preference. The second drives the drawer with frames() to
 * show that an entry acts after the drawer closes, and only once. start() skips the tutorials;
 * tap() and rows() locate and read entries.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The main screen's drawer, filled from /me/, /tags/ and /follows/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {

    // Not published on the server, so private mode is on.
    @Test
    public void drawerShowsMeMyTagsWithCountsAndWhomIFollow() throws Exception {
        // The other user signs up first, because following them needs their id.
        String bob = call("GET", "/me/", null, signUp("bob")).getAsJsonArray("users").get(0).getAsJsonObject()
                .get("user_id").getAsString();
        Intent intent = signedIn("alice");
        String code = intent.getStringExtra("user_token");
        JsonObject me = new JsonObject();
        // The images are file URLs to PNGs in the cache dir, so loading needs no network; a red
        // icon and a blue cover show which view got which image.
        me.addProperty("user_image_url", image("icon", Color.RED));
        me.addProperty("cover_image_url", image("cover", Color.BLUE));
        // With published false, the screen is expected to turn the private_mode preference on.
        me.addProperty("published", false);
        call("PUT", "/users/", me, code);
        JsonObject follow = new JsonObject();
        follow.addProperty("follow_user_id", bob);
        call("POST", "/follows/", follow, code);
        // "tech" on 100 items, "news" on 99: only a count past 99 reads "99+".
        for (int i = 0; i < 100; i++) {
            // i from 0 to 98 gives 99 items with both tags, and i = 99 adds only tech, so tech
            // reaches 100 and news 99.
            addItem(code, server.url() + "/app/" + i, i < 99 ? new String[] {"tech", "news"} : new String[] {"tech"});
        }

        MainActivity main = start(intent);
        NavigationView tags = main.findViewById(R.id.nav_view_tag);
        NavigationView users = main.findViewById(R.id.nav_view_user);
        // Two user rows are the followed user plus Settings; the wait also holds until both images
        // have loaded.
        await(() -> users.getMenu().size() == 2 && pixel(tags, R.id.nav_user_icon) == Color.RED
                && pixel(tags, R.id.nav_user_cover) == Color.BLUE);
        // A count of 99 is shown as is, while 100 is shown as "99+".
        assertEquals(List.of("Add item", "All", "tech 99+", "news 99", "Settings"), rows(tags));
        assertEquals(List.of("bob", "Settings"), rows(users));
        assertEquals("alice", ((TextView) tags.findViewById(R.id.nav_user_name)).getText().toString());
        assertEquals("alice@example.com", ((TextView) tags.findViewById(R.id.nav_user_account)).getText().toString());
        assertTrue("private_mode", PreferenceManager.getDefaultSharedPreferences(app).getBoolean("private_mode", false));
    }

    // The drawer hands an entry on once it has closed, and once only: "Settings" opens the settings
    // screen with the account read from /me/.
    @Test
    public void anEntryActsOnceWhenTheDrawerHasClosed() throws Exception {
        Intent intent = signedIn("carol");
        MainActivity main = start(intent);
        NavigationView tags = main.findViewById(R.id.nav_view_tag);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        await(() -> tags.getMenu().findItem(R.string.settings) != null);
        // The toolbar's navigation button is found by its content description, and frames() lets
        // the drawer finish opening.
        tap(main.findViewById(R.id.toolbar), main.getString(R.string.navigation_drawer_open));
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        tap(tags, "Settings");
        // Nothing starts while the drawer is still closing; the settings screen opens only after
        // the frames run.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        frames(main);
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is expected to be started with request code 998.
        assertEquals(998, settings.requestCode);
        assertEquals("carol", settings.intent.getStringExtra("user_name"));
        assertEquals("carol@example.com", settings.intent.getStringExtra("user_email"));

        // Opening and closing again without choosing starts nothing, so the earlier Settings
        // choice is not handled twice.
        drawer.openDrawer(Gravity.START);
        frames(main);
        drawer.closeDrawer(Gravity.START);
        frames(main);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** Opens the main screen with the first-run tutorials already seen, so that none covers it. */
    private MainActivity start(Intent intent) {
        // commit() writes at once, so the flags are in place when setup() reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tutorial_add_item1", true).putBoolean("tutorial_add_item2", true).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Writes a one-colour PNG and returns its file URL. */
    private String image(String name, int color) throws Exception {
        // 64 by 64 ARGB filled with one colour; PNG is lossless, so the quality argument of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /** The centre pixel of the bitmap an image view shows, 0 before one is loaded. */
    private static int pixel(View root, int id) {
        Drawable drawable = ((ImageView) root.findViewById(id)).getDrawable();
        // Any drawable that is not a BitmapDrawable, such as a placeholder, gives 0, which never
        // equals red or blue, so the waits keep polling.
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For the 64-pixel images the sample is at (32, 32).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps the clickable view that shows the text or has it as its description. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // get(0) throws if nothing matches; the loop then climbs to the first clickable ancestor,
        // since the text often sits inside a row that takes the click.
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Each menu entry's title, followed by its count badge where it has one. */
    private static List<String> rows(NavigationView nav) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            // The action view holds the count badge, so a row reads like "tech 99+"; an entry
            // without one adds just its title.
            View badge = item.getActionView();
            rows.add(item.getTitle() + (badge == null ? ""
                    : " " + ((TextView) badge.findViewById(R.id.badge_text)).getText()));
        }
        return rows;
    }
}
