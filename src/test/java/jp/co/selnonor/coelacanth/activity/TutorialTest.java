/*
 * Runs the first-run walkthroughs on real screens and checks that each one runs only once. A test
 * first walks through every step, tapping the highlighted target, and checks that the action
 * really reached the server and that the step keys were stored. It then builds the screen again
 * from the same sign-in intent and checks that no step appears. The tap helper waits for a step,
 * touches it where its target lies and checks that it went away; the step helper finds a step in
 * any window Robolectric's window manager holds.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The first-run tutorials. Each step is a TapTargetView over its target; a tap on the target
 * goes on to the next step, and each step is stored so that it is shown once.
 */
public class TutorialTest extends AppTest {

    // The first start walks through adding an item: drawer button, "Add item", the dialog's URL field,
    // its tag field, OK. The next start shows none of it.
    @Test
    public void addItemWalkRunsOnTheFirstStartOnly() throws Exception {
        // No tutorial key is stored yet, so the whole walk shows.
        Intent intent = signedIn("tina");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = first.get();
        // Each tap waits for the step over its target before touching it.
        tap(main, find(main.findViewById(R.id.toolbar), main.getString(R.string.navigation_drawer_open)));
        tap(main, find(main.findViewById(R.id.nav_view_tag), "Add item"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(main, dialog.findViewById(R.id.url_view));
        ((EditText) dialog.findViewById(R.id.UrlEditText)).setText(server.url() + "/app/walk");
        enter(dialog);
        tap(main, dialog.findViewById(R.id.item_tag));
        ((EditText) dialog.findViewById(R.id.TagEditText)).setText("news");
        enter(dialog);
        enter(dialog);
        tap(main, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The Success toast shows only after the item was posted.
        await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        String code = intent.getStringExtra("user_token");
        JsonObject item = call("GET", "/items/", null, code).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(server.url() + "/app/walk", item.get("url").getAsString());
        assertEquals("news", item.getAsJsonArray("tags").get(0).getAsJsonObject().get("tag_name").getAsString());
        // The assertion message names the key that was not stored.
        for (int i = 1; i <= 5; i++) assertTrue("tutorial_add_item" + i, seen("tutorial_add_item" + i));
        // The first screen is paused and stopped before the second is built from the same intent.
        first.pause().stop();

        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        NavigationView nav = again.findViewById(R.id.nav_view_tag);
        await(() -> nav.getMenu().findItem(R.string.settings) != null);
        // No step may appear at start, after the drawer button, or after "Add item".
        noStep(again);
        find(again.findViewById(R.id.toolbar), again.getString(R.string.navigation_drawer_open)).performClick();
        noStep(again);
        find(nav, "Add item").performClick();
        noStep(again);
        // Without its step, the dialog still opens as usual.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // On the follow tab the walk shows the search button, then the search field; the user page it
    // leads to shows its follow button. The next start shows none of them.
    @Test
    public void followWalkRunsOnTheFirstStartOnly() throws Exception {
        // A second user, so that the search has someone to find.
        signUp("bob");
        Intent intent = signedIn("tina");
        // As the add-item walk above leaves them.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // With all five add-item keys stored, the walk starts at the follow steps.
        for (int i = 1; i <= 5; i++) prefs.putBoolean("tutorial_add_item" + i, true);
        prefs.commit();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = first.get();
        EditText search = main.findViewById(R.id.searchTextView);
        followTab(main);
        // Robolectric's getCurrentFocus() answers only what a test sets; on a device it is the search
        // field that the step's tap opens and focuses.
        shadowOf(main).setCurrentFocus(search);
        tap(main, main.findViewById(R.id.fab));
        tap(main, search);
        search.setText("bob");
        // The suggestion list sits at the same place as in MainCollectionTest's suggestions().
        ListView users = (ListView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.search_view)).getChildAt(0)).getChildAt(1);
        await(() -> users.getCount() == 1);
        users.performItemClick(null, 0, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        // The user page is built from the intent the suggestion started, so its own step can be
        // walked.
        ActivityController<FollowCollectionActivity> user = Robolectric.buildActivity(FollowCollectionActivity.class, page).setup();
        tap(user.get(), user.get().findViewById(R.id.follow_button));
        // Following sets RESULT_OK once the server has answered.
        await(() -> shadowOf(user.get()).getResultCode() == Activity.RESULT_OK);
        String code = intent.getStringExtra("user_token");
        assertEquals("bob", call("GET", "/follows/", null, code).getAsJsonArray("follows").get(0)
                .getAsJsonObject().get("username").getAsString());
        // Only the first and third follow keys are checked here.
        assertTrue(seen("tutorial_add_follow1") && seen("tutorial_add_follow3"));
        user.pause().stop();
        first.pause().stop();

        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        followTab(again);
        noStep(again);
        // The user page built again from the same intent shows no step either.
        noStep(Robolectric.buildActivity(FollowCollectionActivity.class, page).setup().get());
    }

    /**
     * Waits for the step, touches its circle where the target view's centre is, as a finger would,
     * and checks that the step took the tap.
     */
    private static void tap(Activity screen, View target) {
        await(() -> step(screen) != null);
        frames(screen);
        TapTargetView step = step(screen);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        step.getLocationOnScreen(origin);
        // Target position relative to the step, plus half its size. A target at (300, 500) that is
        // 100 by 40, under a step at (0, 0), gets its touch at (350, 520).
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        step.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        step.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        frames(screen);
        // A step leaves its window once it takes the tap; if it is still attached, the touch
        // missed its circle.
        assertFalse("the step over " + target + " did not take the tap", step.isAttachedToWindow());
    }

    /** Checks that no step shows, once a dialog's delayed step would have come. */
    private static void noStep(Activity screen) throws InterruptedException {
        frames(screen);
        // Sleeps in real time between two looper runs, so a step delayed either way has had time
        // to show.
        Thread.sleep(300);
        frames(screen);
        assertNull("a step shows again", step(screen));
    }

    /** The step shown in any of the app's windows (the activity's, or its own over a dialog). */
    private static TapTargetView step(Activity screen) {
        // Breadth-first search over every root view that the window manager holds: children are
        // appended while the list is walked. It returns the first TapTargetView, or null.
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(WindowManager.class));
        ArrayList<View> views = new ArrayList<>(windows.getViews());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TapTargetView) return (TapTargetView) view;
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return null;
    }

    private boolean seen(String key) {
        // A key that was never written counts as not seen.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
    }

    private static void followTab(Activity screen) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        frames(screen);
    }

    private static void enter(AlertDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The clickable view that shows the text or has it as its description. */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by shown text or by content description. The first match is taken, so get(0)
        // throws if nothing matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }
}
