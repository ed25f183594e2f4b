/*
 * Drives MainActivity's collection tab end to end under Robolectric against the test server that
 * AppTest provides. Each test first calls start, which signs a user in with seeded items, and then
 * works the grid, the drawer, the dialogs and the search bar through real views. Results are
 * checked both on screen and in the server's stored items. The fields main, grid and code are set
 * by start and used by every helper, so start must run first in each test. Most steps post work
 * that finishes on later frames, so the helpers idle the main looper or poll with await before
 * anything is asserted.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import jp.co.selnonor.coelacanth.AppTest;
import jp.co.selnonor.coelacanth.dialog.ui.ItemTagLayout;
import jp.co.selnonor.coelacanth.fragment.CollectionFragment;
import me.rrow.merrow.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** My collection, adding an item, editing and deleting it, and search, from MainActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCollectionTest extends AppTest {
    /**
     * The activity under test; it is rebuilt by start in every test.
     */
    private MainActivity main;
    /**
     * The collection grid; shown() reads its original adapter's count, so the header and footer
     * views are never counted.
     */
    private GridViewWithHeaderAndFooter grid;
    /**
     * The signed-in user's token, used by addItem and call to seed items and read the server's
     * copy.
     */
    private String code;

    // The grid, a tag from the drawer, "All", and tapping an item.
    @Test
    public void gridShowsMyItemsFiltersByTagAndOpensAnItem() throws Exception {
        // The grid lists the newest item first, so the second item seeded, /app/two, fills the
        // first cell.
        start("/app/one red", "/app/two blue");
        View cell = grid.getChildAt(0);
        assertEquals("App page two", text(cell, R.id.collection_title));
        assertEquals("Terms, privacy policy and media settings.", text(cell, R.id.collection_desc));
        // Accepts a date and time such as 2000-01-31 09:05 and nothing in another layout.
        assertTrue(text(cell, R.id.collection_bookmark_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The cast expects the divider's background to be a ColorDrawable; any other kind of
        // background fails here before the colour is compared.
        assertEquals(0xff3366cc, ((ColorDrawable) cell.findViewById(R.id.collection_media_divider).getBackground()).getColor());

        // Picking the tag "red" leaves only /app/one; "All" brings both items back. Each step
        // reloads from the server, so the test polls the count.
        drawer("red");
        await(() -> shown() == 1);
        assertEquals("App page one", text(grid.getChildAt(0), R.id.collection_title));
        drawer("All");
        await(() -> shown() == 2);
        // The older item must be on screen. performItemClick takes the child at its position
        // relative to the first visible row, hence 1 - getFirstVisiblePosition().
        grid.setSelection(1);
        frames();
        grid.performItemClick(grid.getChildAt(1 - grid.getFirstVisiblePosition()), 1, 0);
        // Opening an item starts a chooser that wraps a view intent; position 1 is the older item,
        // so its data is /app/one.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(server.url() + "/app/one", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    // A pull reloads; scrolling to the end asks for 40, then 60 (the server answers the first N items).
    @Test
    public void pullingRefreshesAndScrollingToTheEndLoadsMore() throws Exception {
        // 41 items is one more than two pages of 20, so the second load at the end cannot fill its
        // page.
        String[] items = new String[41];
        for (int i = 0; i < items.length; i++) items[i] = "/app/p" + i;
        start(items);
        // Added after the server has its 41 items but before the screen loads, so only the pull
        // below brings it in; the server then holds 42.
        addItem(code, server.url() + "/app/new");
        View swipe = main.findViewById(R.id.swipe_refresh_collection);
        // All events share one timestamp; the drag runs from y 20 down to 420 in 40-pixel steps,
        // far enough for the refresh to start.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 420; y += 40) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
        frames();
        // After the refresh the new item heads the grid, and the count stays at one page of 20.
        await(() -> "App page new".equals(text(grid.getChildAt(0), R.id.collection_title)));
        assertEquals(20, shown());

        // The first fling to the end asks for 40 items and gets 40. The second asks for 60, and
        // the server only has 42.
        fling(100_000);
        await(() -> shown() == 40);
        fling(100_000);
        await(() -> shown() == 42);
        // Position 41, the last of 42, is the oldest item, p0. It is read through the adapter
        // because that row need not be laid out in the grid.
        assertEquals("App page p0", text(grid.getOriginalAdapter().getView(41, null, grid), R.id.collection_title));
    }

    // A load that fails after the collection has left the screen ends quietly.
    @Test
    public void loadFailingAfterTheCollectionLeftIsQuiet() throws Exception {
        start("/app/one red");
        // Looks up the pager's first page by the tag it is stored under in the fragment manager.
        CollectionFragment collection = (CollectionFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // With the server stopped, the load started next can only fail.
        server.stop();
        collection.loadCollection("", 20);
        // commitNow removes the fragment at once, before the failed load can report back.
        main.getSupportFragmentManager().beginTransaction().remove(collection).commitNow();
        // There is no assertion. The test passes if nothing throws while the late failure is
        // handled during this second of waiting.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end); // the failure, with no activity left to show it, ran here
    }

    // The drawer's "Add item" posts the URL with a typed and a checked tag; grid and counts follow.
    @Test
    public void addItemFromTheDrawerPostsUrlAndTags() throws Exception {
        start("/app/one red");
        // Opens the Add item dialog from the drawer with the new URL already typed.
        AlertDialog dialog = addDialog(server.url() + "/app/two");
        typeTag(dialog, "green");
        // Checks the box of the existing user tag "red", next to the typed tag "green".
        userTag(dialog, "red").performClick();
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        await(() -> shown() == 2);
        assertEquals("App page two", text(grid.getChildAt(0), R.id.collection_title));
        // The server keeps the checked user tag before the typed one.
        assertEquals(List.of("red", "green"), tagsOf(0));
        NavigationView nav = main.findViewById(R.id.nav_view_tag);
        // The tag menu and its badge counts are rebuilt after the add, so they are polled rather
        // than read once.
        await(() -> nav.getMenu().size() == 5 && "2".equals(text(nav.getMenu().getItem(2).getActionView(), R.id.badge_text)));
    }

    // The tag dialog's rules: Enter adds, a duplicate is not added, a user tag's name checks it, Delete removes the last.
    @Test
    public void tagFieldAddsSkipsDuplicatesAndDeletesTheLast() throws Exception {
        start("/app/one red");
        // The URL stays empty because only the tag area is used in this test.
        AlertDialog dialog = addDialog("");
        typeTag(dialog, "green");
        // A second Enter with the same name adds no second chip.
        typeTag(dialog, "green");
        assertEquals(List.of("green"), chips(dialog));
        typeTag(dialog, "red");
        assertEquals(List.of("green", "red"), chips(dialog));
        // Typing the name of an existing user tag also checks that tag's box.
        assertTrue(userTag(dialog, "red").isChecked());

        EditText field = dialog.findViewById(R.id.TagEditText);
        // The field must be empty so that Delete removes the last chip rather than a character.
        field.setText("");
        key(dialog, KeyEvent.KEYCODE_DEL);
        assertEquals(List.of("green"), chips(dialog));
        // Removing the "red" chip clears its box again.
        assertFalse(userTag(dialog, "red").isChecked());
        key(dialog, KeyEvent.KEYCODE_DEL);
        assertEquals(List.of(), chips(dialog));
    }

    // Adding an item: a text that is no URL is refused before sending; the server's 500 and 400 show their messages.
    @Test
    public void badUrlsShowTheirMessages() throws Exception {
        start("/app/one");
        // Text that is no URL is refused before anything is sent, so the toast is already there
        // without waiting.
        press(addDialog("no address"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("error : Invalid URL", ShadowToast.getTextOfLatestToast());

        // This URL is sent, so its toast, the second one, is awaited; it carries the same message
        // as the refused text.
        press(addDialog("http://localhost:1/gone"), AlertDialog.BUTTON_POSITIVE);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("error : Invalid URL", ShadowToast.getTextOfLatestToast());

        // A URL that is already in the collection gets a third toast, and the server still holds a
        // single item.
        press(addDialog(server.url() + "/app/one"), AlertDialog.BUTTON_POSITIVE);
        await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("error : Already added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, items().size());
    }

    // A cell's tag button opens the edit dialog with the item's tags; OK saves, DELETE asks and deletes.
    @Test
    public void tagButtonEditsTheItemsTagsAndDeletesIt() throws Exception {
        start("/app/one red blue");
        // editDialog opens the dialog from the tag button of the first cell and returns once it is
        // showing.
        AlertDialog dialog = editDialog();
        assertEquals(List.of("red", "blue"), chips(dialog));
        assertTrue(userTag(dialog, "blue").isChecked());
        // Tapping the view that shows "blue" drops that tag, so after "green" is typed the save
        // leaves red, green.
        tap(dialog.getWindow().getDecorView(), "blue");
        typeTag(dialog, "green");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        await(() -> tagsOf(0).equals(List.of("red", "green")));

        // The neutral button is the delete button; it opens a confirmation dialog that becomes the
        // latest one.
        press(editDialog(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete selected item?", text(ask.getWindow().getDecorView(), android.R.id.message));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        await(() -> shown() == 0);
        assertEquals(0, items().size());
    }

    // Search, collection tab: typing lists my matching tags, picking one filters; a submitted keyword searches.
    @Test
    public void searchListsTagsFiltersByOneAndSearchesAKeyword() throws Exception {
        start("/app/one red", "/app/two green", "/app/three blue");
        EditText query = openSearch();
        // "re" is part of "red" and "green" but not of "blue", so two suggestions show and index 1
        // is green.
        query.setText("re");
        ListView suggestions = suggestions();
        await(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() == 2);
        assertEquals("green", suggestions.getItemAtPosition(1));
        // A null view is enough here, because the list's click handling only needs the position.
        suggestions.performItemClick(null, 1, 1);
        await(() -> shown() == 1);
        assertEquals("App page two", text(grid.getChildAt(0), R.id.collection_title));

        // openSearch returns the same field as query, so the search action goes to the text just
        // set.
        openSearch().setText("three");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> shown() == 1 && "App page three".equals(text(grid.getChildAt(0), R.id.collection_title)));
    }

    // Search, follow tab: typing lists users from the server; picking one opens that user's page.
    @Test
    public void searchOnTheFollowTabOpensAUsersPage() throws Exception {
        // Two users exist, and "bo" matches only one of them.
        signUp("bob");
        signUp("carl");
        start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        frames();
        openSearch().setText("bo");
        ListView suggestions = suggestions();
        await(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowCollectionActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("bob", page.getStringExtra("follow_name"));
        // follow_id must be the id that the server's user search gives for the same name.
        assertEquals(call("GET", "/users/?user_name=bob", null, null).getAsJsonArray("users").get(0)
                .getAsJsonObject().get("user_id").getAsString(), page.getStringExtra("follow_id"));
    }

    /**
     * Real draw traversals are a static Robolectric setting, so they are switched off after each
     * test to leave later tests on the default.
     */
    @After
    public void drawNoMore() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** Signs "ann" in with items ("path tag tag..."), skips the first-run tutorials and opens the main screen. */
    private void start(String... items) throws Exception {
        // The token from the sign-in intent is kept in code for the server calls of the test.
        Intent intent = signedIn("ann");
        code = intent.getStringExtra("user_token");
        for (String item : items) {
            // "/app/one red blue" becomes the path /app/one with the tags red and blue; a bare
            // path gets no tags.
            String[] words = item.split(" ");
            addItem(code, server.url() + words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
        }
        // Marking every tutorial key as seen keeps the tutorial steps from covering the views the
        // tests touch.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String key : new String[] {"tutorial_add_item1", "tutorial_add_item2", "tutorial_add_item3",
                "tutorial_add_item4", "tutorial_add_item5", "tutorial_add_follow1", "tutorial_add_follow2"}) {
            prefs.putBoolean(key, true);
        }
        // commit writes at once, so the activity reads these keys when it is created.
        prefs.commit();
        // Robolectric draws windows only when asked; the drawer, the fling and the pull run as they are drawn.
        ShadowView.setUseRealDrawTraversals(true);
        // setup runs the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        grid = main.findViewById(R.id.grid_view_collection);
        NavigationView nav = main.findViewById(R.id.nav_view_tag);
        // Waits for the first page, which is at most 20 items (41 seeded show 20), and for the
        // Settings entry, which only appears once the drawer menu is built.
        await(() -> shown() == Math.min(items.length, 20) && nav.getMenu().findItem(R.string.settings) != null);
        frames();
    }

    /**
     * The user's items as the server stores them. The IOException is wrapped so that this can be
     * called inside lambdas such as those given to await.
     */
    private JsonArray items() {
        try {
            return call("GET", "/items/", null, code).getAsJsonArray("items");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The tag names of the server's item at that index, in stored order.
     */
    private List<String> tagsOf(int item) {
        List<String> names = new ArrayList<>();
        for (JsonElement tag : items().get(item).getAsJsonObject().getAsJsonArray("tags")) {
            names.add(tag.getAsJsonObject().get("tag_name").getAsString());
        }
        return names;
    }

    /** Items in the grid, -1 before any answer. */
    private int shown() {
        // The adapter is set only when the first answer arrives, so null maps to -1, which no
        // expected count matches.
        return grid.getOriginalAdapter() == null ? -1 : grid.getOriginalAdapter().getCount();
    }

    /** Lets the frames of the next 0.8 s run. */
    private void frames() {
        // Advances the paused main looper's clock by 800 ms and runs every task due in that time,
        // including animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Flings the grid by dy pixels; it stops at an end. */
    private void fling(int dy) {
        // 100,000 pixels is more than the grid holds, so the scroll ends at the last row. The two
        // idles let the scroll and the load it starts run.
        grid.smoothScrollBy(dy, 2_000);
        frames();
        frames();
    }

    /** Opens the drawer with its toolbar button and taps the entry. */
    private void drawer(String entry) {
        // The toolbar's drawer button has no text, so it is found by its content description, the
        // drawer-open string.
        ArrayList<View> button = new ArrayList<>();
        main.findViewById(R.id.toolbar).findViewsWithText(button, main.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        // Lets the drawer finish opening before its entry is tapped.
        frames();
        tap(main.findViewById(R.id.nav_view_tag), entry);
        frames();
    }

    private AlertDialog addDialog(String url) {
        drawer("Add item");
        // The dialog the entry opened is taken as the latest one Robolectric has seen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.UrlEditText)).setText(url);
        return dialog;
    }

    private AlertDialog editDialog() {
        // The previous latest dialog is kept, so the wait ends only when a new dialog shows and
        // not on an older one still reported as latest.
        Dialog before = ShadowDialog.getLatestDialog();
        grid.getChildAt(0).findViewById(R.id.collection_tag).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the tag area, types the tag and presses Enter. */
    private static void typeTag(AlertDialog dialog, String tag) {
        dialog.findViewById(R.id.item_tag_layout).performClick();
        ((EditText) dialog.findViewById(R.id.TagEditText)).setText(tag);
        key(dialog, KeyEvent.KEYCODE_ENTER);
    }

    /** Presses a dialog button; the dialog hands the click on through its handler. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's click is handed on through a posted message, so the looper is idled for its
        // effects to have run on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void key(AlertDialog dialog, int code) {
        // A full press, down then up, is sent through the dialog's window to whichever view has
        // focus.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static CheckBox userTag(AlertDialog dialog, String name) {
        // Finds the text with the tag's name among the user tags, then the check box in the same
        // row.
        return (CheckBox) ((ViewGroup) find(dialog.findViewById(R.id.user_tag_layout), name).getParent())
                .findViewById(R.id.user_tag_CheckBox);
    }

    /** The tags in the dialog's tag area, in order. */
    private static List<String> chips(AlertDialog dialog) {
        List<String> names = new ArrayList<>();
        // The tag area holds rows; only ItemTagLayout children are tags, and every other child is
        // skipped. Each name is read from the key of its tag.
        ViewGroup area = dialog.findViewById(R.id.item_tag_layout);
        for (int i = 0; i < area.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) area.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof ItemTagLayout) names.add(((ItemTagLayout) row.getChildAt(j)).getTag().getKey());
            }
        }
        return names;
    }

    private EditText openSearch() {
        // The floating button opens the search bar, whose text field is returned.
        main.findViewById(R.id.fab).performClick();
        return main.findViewById(R.id.searchTextView);
    }

    private ListView suggestions() {
        // The suggestion list is the second child of the search view's first child, so this breaks
        // if that layout changes.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.search_view)).getChildAt(0);
        return (ListView) bar.getChildAt(1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // string, or null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view showing the text (its nearest clickable container). */
    private static void tap(View root, String text) {
        // Climbs from the matching text to its nearest clickable ancestor, since rows and chips
        // take the click and not their labels.
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }
}
