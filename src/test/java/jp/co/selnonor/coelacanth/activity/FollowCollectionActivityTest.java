/*
 * Covers FollowCollectionActivity, the page of another user. openBobsPage seeds the test server
 * through AppTest's call and addItem: the other user saves items, the signed-in user saves b1
 * under a tag and may follow, and the page opens with the extras the main screen would pass. Tests
 * then read the grid in the fragment tagged follow_collection_fragment, the follow icon's source
 * resource and the activity result code. They also check the server's /follows/ and /items/ lists,
 * so both screen and server state are verified after each action.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's page, with their items, the follow toggle and copying an item. */
@Config(qualifiers = "h1500dp") // tall enough for both of bob's rows to be laid out
public class FollowCollectionActivityTest extends AppTest {
    /**
     * Session token of the signed-in user, used for every call made as that user.
     */
    private String me;
    /**
     * The other user's id, as /me/ reports it.
     */
    private String bobId;
    private FollowCollectionActivity page;

    /** "bob" saved b1, b2 and as many more; I saved b1 under my tag "news"; opens bob's page as MainActivity does. */
    private void openBobsPage(boolean following, int more) throws IOException {
        String bob = signUp("bob");
        for (int i = 1; i <= 2 + more; i++) addItem(bob, server.url() + "/app/b" + i);
        // /me/ answers with a users array whose first entry is the caller.
        bobId = call("GET", "/me/", null, bob).getAsJsonArray("users").get(0).getAsJsonObject()
                .get("user_id").getAsString();
        me = signedIn("me").getStringExtra("user_token");
        // Saving b1 as well lets the page show which of the other user's items this user already
        // has.
        addItem(me, server.url() + "/app/b1", "news");
        if (following) {
            JsonObject follow = new JsonObject();
            follow.addProperty("follow_user_id", bobId);
            call("POST", "/follows/", follow, me);
        }
        // "news" is this user's only tag, so entry 0 is it; its id and name go into two arrays
        // that match by index.
        JsonObject tag = call("GET", "/tags/", null, me).getAsJsonArray("tags").get(0).getAsJsonObject();
        Intent start = new Intent(app, FollowCollectionActivity.class)
                .putExtra("follow_id", bobId)
                .putExtra("follow_name", "bob")
                .putExtra("follow_icon", following ? "" : server.url() + "/app/icon.png")
                .putExtra("follow_status", following)
                .putExtra("tag_id_array", new String[] {tag.get("tag_id").getAsString()})
                .putExtra("tag_name_array", new String[] {"news"});
        page = Robolectric.buildActivity(FollowCollectionActivity.class, start).setup().get();
        // Waiting for two children makes sure the first rows are laid out before tests call
        // getChildAt; the h1500dp qualifier gives them room.
        await(() -> grid().getChildCount() >= 2);
    }

    private GridViewWithHeaderAndFooter grid() {
        return page.getSupportFragmentManager().findFragmentByTag("follow_collection_fragment")
                .getView().findViewById(R.id.grid_view_collection);
    }

    private int statusIcon() {
        // Compares the resource the drawable was made from: the plus icon means not following, the
        // check icon means following.
        return shadowOf(((ImageView) page.findViewById(R.id.follow_status)).getDrawable()).getCreatedFromResId();
    }

    private boolean followed() throws IOException {
        // A substring match on the raw JSON tells whether any follow entry names the other user's
        // id.
        return call("GET", "/follows/", null, me).toString().contains("\"follow_user_id\":\"" + bobId + "\"");
    }

    @Test
    public void showsUserAndItemsFollowsAndCopiesAnItem() throws IOException {
        openBobsPage(false, 0);
        assertEquals("bob", ((TextView) page.findViewById(R.id.follow_user_name)).getText().toString());
        assertEquals(R.drawable.ic_plus_white_24dp, statusIcon());
        ImageView icon = page.findViewById(R.id.follow_user_icon);
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.not_set_icon); // loaded
        GridViewWithHeaderAndFooter grid = grid();
        // getOriginalAdapter counts items without the header and footer wrapper. The grid shows
        // the newest first, so child 0 is b2.
        assertEquals(2, grid.getOriginalAdapter().getCount());
        View b2 = grid.getChildAt(0);
        assertEquals("App page b2", ((TextView) b2.findViewById(R.id.collection_title)).getText().toString());

        page.findViewById(R.id.follow_button).performClick();
        // The icon flips once the follow has gone through, and RESULT_OK tells the caller the
        // follow state changed.
        await(() -> statusIcon() == R.drawable.ic_check_white_24dp);
        assertTrue(followed());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        b2.findViewById(R.id.collection_add).performClick();
        // Waiting until the URL field is disabled means the copy dialog has finished setting up
        // with the item's URL, which cannot then be edited.
        await(() -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().findViewById(R.id.UrlEditText).isEnabled());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(server.url() + "/app/b2", ((TextView) alert.findViewById(R.id.UrlEditText)).getText().toString());
        ViewGroup news = alert.findViewById(R.id.user_tag_layout);
        ((ViewGroup) news.getChildAt(0)).getChildAt(1).performClick();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // Newest first, so entry 0 is the copy just saved.
        JsonObject copy = call("GET", "/items/?size=20", null, me).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(server.url() + "/app/b2", copy.get("url").getAsString());
        assertEquals("news", copy.getAsJsonArray("tags").get(0).getAsJsonObject().get("tag_name").getAsString());
    }

    @Test
    public void unfollowAsksFirstAndSavedItemsOfferNoAdd() throws IOException {
        openBobsPage(true, 0);
        assertEquals(R.drawable.ic_check_white_24dp, statusIcon());
        View b1 = grid().getChildAt(1);
        // b1 is already saved by this user, so its add image is gone, while b2's stays visible.
        assertEquals(View.GONE, b1.findViewById(R.id.collection_add_image).getVisibility());
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.collection_add_image).getVisibility());

        page.findViewById(R.id.follow_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative answer keeps the follow; after a 500 ms pause the follow still exists, the
        // icon is unchanged and the result stays RESULT_CANCELED.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertTrue(followed());
        assertEquals(R.drawable.ic_check_white_24dp, statusIcon());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        page.findViewById(R.id.follow_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> statusIcon() == R.drawable.ic_plus_white_24dp);
        assertFalse(followed());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void scrollingToTheEndAddsOnlyNewItemsAndATapWithNoOtherAppForLinksStillOffersAChooser() throws IOException {
        // 2 + 19 gives 21 items; the first load holds 20. Scrolling to the end loads the rest, and
        // the count stays at 21 after a pause, so the one new item is added only once.
        openBobsPage(false, 19);
        GridViewWithHeaderAndFooter grid = grid();
        assertEquals(20, grid.getOriginalAdapter().getCount());
        // getCount() includes the header and footer positions, so this selection reaches the very
        // end of the grid.
        grid.setSelection(grid.getCount() - 1);
        await(() -> grid.getOriginalAdapter().getCount() > 20);
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(21, grid.getOriginalAdapter().getCount());

        // With this link handler removed, tapping an item still starts an ACTION_CHOOSER intent.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.browser", "com.example.browser.Browser"));
        grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
