/*
 * Tests SettingsActivity against the test server. Each test signs a user in and opens the settings
 * screen with extras taken from the sign-in intent, as the main screen's drawer would. It then
 * taps rows of the preference list by their title and checks the outcome: the private mode value
 * on the server and in preferences, the progress dialog when the screen is destroyed mid-request,
 * and which activity each entry starts with which extras. The controller is kept so a test can
 * drive the lifecycle after open.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The private mode switch and the entries of the settings screen. */
public class SettingsActivityTest extends AppTest {
    /**
     * Set by open; used to destroy the screen while a request is still out.
     */
    private ActivityController<SettingsActivity> controller;

    /** Opens SettingsActivity as MainActivity's drawer does, with MainActivity's stored switch state. */
    private SettingsActivity open(Intent main) {
        // Starts from private_mode false, so the first tap on the switch turns it on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("private_mode", false).commit();
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra("user_name", main.getStringExtra("user_name"))
                .putExtra("user_email", main.getStringExtra("user_email"))
                .putExtra("user_icon", main.getStringExtra("user_icon"))
                .putExtra("user_cover", "")
                .putExtra("user_media_id", "");
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        // The preference list binds its rows later, and tap only looks at rows that are already
        // laid out.
        await(() -> list(settings).getChildCount() > 0);
        return settings;
    }

    private static RecyclerView list(SettingsActivity settings) {
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getListView();
    }

    /** Taps the row of the settings list that shows the title. */
    private static void tap(SettingsActivity settings, String title) {
        RecyclerView list = list(settings);
        // Only the attached rows are searched; an entry that is not laid out is not found and ends
        // in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void privateModeSwitchSendsPublishedAndKeepsIt() throws Exception {
        Intent main = signedIn("ann");
        String code = main.getStringExtra("user_token");
        SettingsActivity settings = open(main);

        tap(settings, "Private mode");
        // Turning private mode on sends published false; the screen sets RESULT_OK once the reply
        // arrives.
        await(() -> shadowOf(settings).getResultCode() == Activity.RESULT_OK);
        assertFalse(call("GET", "/me/", null, code).getAsJsonArray("users").get(0)
                .getAsJsonObject().get("published").getAsBoolean());
        // The default of true means this only passes if the screen stored false itself.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("published", true));
    }

    @Test
    public void leavingWhileTheSwitchIsSentClosesItsDialog() throws Exception {
        SettingsActivity settings = open(signedIn("ann"));
        tap(settings, "Private mode");
        // A dialog shows while the switch's request is running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the screen closes that dialog.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Waits half a second for the reply to reach the destroyed screen; the test passes if
        // nothing throws.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled); // the reply comes to the destroyed screen
    }

    @Test
    public void eachEntryOpensItsScreenWithItsExtras() throws Exception {
        Intent main = signedIn("ann");
        SettingsActivity settings = open(main);

        tap(settings, "Account");
        Intent account = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountSettingsActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("ann", account.getStringExtra("user_name"));
        assertEquals("ann@example.com", account.getStringExtra("user_email"));
        // The icon is empty because the sign-in intent had no icon; the cover is the empty value
        // that open set.
        assertEquals("", account.getStringExtra("user_icon"));
        assertEquals("", account.getStringExtra("user_cover"));

        tap(settings, app.getString(R.string.contact));
        Intent contact = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("ann", contact.getStringExtra("user_name"));
        assertEquals("ann@example.com", contact.getStringExtra("user_email"));

        String[] titles = {app.getString(R.string.media), app.getString(R.string.privacy), app.getString(R.string.terms)};
        Class<?>[] screens = {MediaSyncActivity.class, PrivacyPolicyActivity.class, TermsActivity.class};
        for (int i = 0; i < titles.length; i++) {
            tap(settings, titles[i]);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // Nothing left in the queue means each tap started exactly one activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
