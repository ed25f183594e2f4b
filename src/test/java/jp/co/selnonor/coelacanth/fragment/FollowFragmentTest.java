/*
 * Drives the timeline tab of MainActivity against the test server. follow() signs up a user, saves
 * pages for that user, makes a signed-in "me" follow them, and opens page 1 of the pager, leaving
 * the activity and grid in fields for the tests. The first test checks that only followed users'
 * pages appear, newest first. It also checks that tapping the user opens their page for a result,
 * that tapping the row offers a chooser for the URL, and that a RESULT_OK after unfollowing
 * reloads the list empty. The second test checks paging by 20 with a footer, and that a pull to
 * refresh starts again from the newest page.
 */
package jp.co.selnonor.coelacanth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.lang.reflect.Method;

import jp.co.selnonor.coelacanth.AppTest;
import jp.co.selnonor.coelacanth.activity.FollowCollectionActivity;
import jp.co.selnonor.coelacanth.activity.MainActivity;
import jp.co.selnonor.coelacanth.api.TimelineItem;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The timeline tab, page 1 of the main pager. */
public class FollowFragmentTest extends AppTest {
    /**
     * Both fields are set by follow(), so the tests read them only after it returns.
     */
    private MainActivity main;
    private GridViewWithHeaderAndFooter grid;

    /** Signs "me" up following a user who saved that many pages, opens the timeline tab; returns the user's code. */
    private String follow(String name, int items) throws IOException {
        String code = signUp(name);
        // Pages are saved in order 1 to items, so the last one saved is the newest: with items 2,
        // alice2 heads the list.
        for (int i = 1; i <= items; i++) addItem(code, server.url() + "/app/" + name + i);
        Intent start = signedIn("me");
        JsonObject follow = new JsonObject();
        // The followed user's id is read from the first entry of "/me/", answered under that
        // user's own code.
        follow.addProperty("follow_user_id", call("GET", "/me/", null, code).getAsJsonArray("users")
                .get(0).getAsJsonObject().get("user_id").getAsString());
        // The follow is posted with me's token from the start intent before MainActivity is built,
        // so the first load already sees it.
        call("POST", "/follows/", follow, start.getStringExtra("user_token"));
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is how page 1 is found here.
        FollowFragment timeline = (FollowFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        grid = timeline.getView().findViewById(R.id.grid_view_collection);
        // The timeline loads asynchronously, and waiting for a first row keeps the tests from
        // reading an empty adapter.
        await(() -> items() > 0);
        return code;
    }

    private int items() {
        // The grid wraps its adapter to add header and footer rows, so counts come from the
        // original adapter, which is null until the first load sets it.
        ListAdapter rows = grid.getOriginalAdapter();
        return rows == null ? 0 : rows.getCount();
    }

    private TimelineItem item(int position) {
        return (TimelineItem) grid.getOriginalAdapter().getItem(position);
    }

    @Test
    public void showsFollowedItemsNewestFirstAndOpensUserOrItem() throws IOException {
        // A page from a user nobody follows, saved before the follow, must not appear; the count
        // of 2 below proves it.
        String other = signUp("stranger");
        addItem(other, server.url() + "/app/not-followed");
        follow("alice", 2);
        // Read from the app's own preferences after follow(), this is me's token, used further
        // down to unfollow as me.
        String me = app.getSharedPreferences("token", 0).getString("token", "");

        assertEquals(2, items());
        assertEquals(server.url() + "/app/alice2", item(0).getUrl());
        View row = grid.getChildAt(0);
        assertEquals("alice", ((TextView) row.findViewById(R.id.follow_user_name)).getText().toString());
        assertEquals("App page alice2", ((TextView) row.findViewById(R.id.follow_collection_title)).getText().toString());

        ShadowActivity shadow = shadowOf(main);
        row.findViewById(R.id.follow_user).performClick();
        // The user's page is started for a result, which is what lets receiveResult further down
        // reach the fragment.
        Intent page = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FollowCollectionActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("alice", page.getStringExtra("follow_name"));
        assertEquals(item(0).getUserId(), page.getStringExtra("follow_id"));
        assertTrue(page.getBooleanExtra("follow_status", false));

        // A row tap does not open the page directly; it wraps a view intent for the item's URL in
        // a chooser.
        grid.performItemClick(row, 0, 0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "/app/alice2", view.getDataString());

        // Unfollowed on the user's page, which answers RESULT_OK: the timeline reloads.
        call("DELETE", "/follows/?follow_user_id=" + item(0).getUserId(), null, me);
        // The intent that was started for a result is handed back, so the shadow can match the
        // result to that request.
        shadow.receiveResult(page, Activity.RESULT_OK, new Intent());
        await(() -> items() == 0);
    }

    @Test
    public void scrollToEndLoadsNextPageAndPullRefreshStartsOver() throws Exception {
        // With 25 pages, the first load shows 20 and the next load the remaining 5.
        String alice = follow("alice", 25);
        assertEquals(20, items());
        // The footer shows while more pages may follow and is gone once the short last page has
        // arrived.
        assertEquals(1, grid.getFooterViewCount());

        // Selecting row 19, the last one loaded, reaches the end of the list and triggers the next
        // load.
        grid.setSelection(19);
        await(() -> items() == 25);
        // Newest first, position p holds alice(25 - p), so position 20 is alice5.
        assertEquals(server.url() + "/app/alice5", item(20).getUrl());
        assertEquals(0, grid.getFooterViewCount());

        // A page added after both loads can show only if the refresh asks the server again from
        // the start.
        addItem(alice, server.url() + "/app/alice26");
        grid.setSelection(0);
        // SwipeRefreshLayout starts a pull only when its child can no longer scroll up, so the
        // test waits until the grid is at the top.
        await(() -> !grid.canScrollVertically(-1));
        pull((ViewGroup) grid.getParent());
        // The refresh replaces the 25 rows with a first page of 20 led by alice26, rather than
        // appending to them.
        await(() -> items() == 20 && item(0).getUrl().endsWith("/app/alice26"));
    }

    /**
     * Drags the refresh layout down from its top as a finger would. Robolectric draws no frames, so
     * the spinner's (child 1) animation is then ended as the view's draw pass would end it.
     */
    private static void pull(ViewGroup swipe) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        // Events run from y 10 to 590 in steps of 20: a down at 10, moves from 30 to 570, and an
        // up at 590. The next step, 610, passes 600 and ends the loop.
        for (int y = 10; y <= 600; y += 20) {
            // Event times grow with y, so the layout sees an ordered gesture, and x stays at 100
            // throughout.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? MotionEvent.ACTION_DOWN
                    : y < 590 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
        }
        // onAnimationEnd is protected on View, so reflection is needed; invoke still dispatches to
        // any override in the spinner's own class.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
    }
}
