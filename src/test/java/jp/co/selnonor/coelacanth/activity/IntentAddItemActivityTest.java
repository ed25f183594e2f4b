/*
 * Covers IntentAddItemActivity, which takes text shared with ACTION_SEND or a URL opened with
 * ACTION_VIEW. open() builds the screen for an intent, waits for the tag dialog and returns it. It
 * also stores the activity in a one-element array so the test can wait on isFinishing(). mine()
 * lists the signed-in user's items to check what the server saved. Every path ends with the screen
 * closing: after a save, after a server refusal, or after a cancel.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A link shared into the app or opened with it is saved through the tag dialog. */
public class IntentAddItemActivityTest extends AppTest {
    /**
     * Token of the signed-in user; each test sets it before calling mine().
     */
    private String me;

    /** Starts the screen for the intent and waits for the tag dialog; returns it. */
    private AlertDialog open(IntentAddItemActivity[] screen, Intent intent) {
        // The activity goes back through the array because the method's return value is the
        // dialog.
        screen[0] = Robolectric.buildActivity(IntentAddItemActivity.class, intent).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JsonArray mine() throws IOException {
        return call("GET", "/items/?size=20", null, me).getAsJsonArray("items");
    }

    @Test
    public void sharedTextWithUrlIsSavedWithAChosenTag() throws IOException {
        me = signedIn("me").getStringExtra("user_token");
        // An earlier item tagged "news" makes the tag exist, so it appears in the dialog.
        addItem(me, server.url() + "/app/old", "news");
        IntentAddItemActivity[] screen = new IntentAddItemActivity[1];
        String url = server.url() + "/app/shared?x=1";
        // The URL sits among other words; the dialog must show just the URL, with its query string
        // and without the text around it.
        AlertDialog dialog = open(screen, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this: " + url + " (via someone)"));

        assertEquals(url, ((TextView) dialog.findViewById(R.id.UrlEditText)).getText().toString());
        ViewGroup news = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.user_tag_layout)).getChildAt(0);
        assertEquals("news", ((TextView) news.getChildAt(0)).getText().toString());
        // In a tag row the first child shows the name and the second selects the tag.
        news.getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After a save the screen finishes and shows the success toast.
        await(() -> screen[0].isFinishing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        JsonObject saved = mine().get(0).getAsJsonObject();
        assertEquals(url, saved.get("url").getAsString());
        assertEquals("news", saved.getAsJsonArray("tags").get(0).getAsJsonObject().get("tag_name").getAsString());
    }

    @Test
    public void textWithoutUrlOpensNoDialogAndEveryAnswerOrCancelCloses() throws IOException {
        me = signedIn("me").getStringExtra("user_token");
        String url = server.url() + "/app/kept";
        addItem(me, url);
        IntentAddItemActivity[] screen = new IntentAddItemActivity[1];

        // Text without any URL gives an error toast and opens no dialog.
        Robolectric.buildActivity(IntentAddItemActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here")).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("error : Invalid URL", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A link I saved already: the server's 400 is shown and the screen closes.
        AlertDialog dialog = open(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        assertEquals(url, ((TextView) dialog.findViewById(R.id.UrlEditText)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen[0].isFinishing());
        assertEquals("error : Already added", ShadowToast.getTextOfLatestToast());

        // Clearing the latest dialog makes open() wait for the new screen's dialog instead of
        // returning the old one.
        ShadowDialog.reset();
        dialog = open(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "/app/other")));
        // Cancelling closes the screen without saving, so only the item added at the start
        // remains.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> screen[0].isFinishing());
        assertEquals(1, mine().size());
    }
}
