/*
 * Drives the contact screen under Robolectric against the test server that AppTest provides.
 * open() signs a user in and builds the activity with the name and email extras it prefills from.
 * It keeps the controller so that a test can recreate or destroy that same activity. send() fills
 * the three fields and clicks Send, and results are read from the TextInputLayout errors, the
 * latest toast and the latest dialog. Every test calls open() first, because the field helpers
 * read a live activity.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contact form, its checks and sending it. */
public class ContactUsActivityTest extends AppTest {

    /**
     * Kept for the whole test so that rotation and teardown act on the activity that open() built.
     */
    private ActivityController<ContactUsActivity> controller;

    /** Opens the form signed in, with the extras SettingsFragment gives it. */
    private ContactUsActivity open() throws Exception {
        signedIn("ann");
        Intent intent = new Intent(app, ContactUsActivity.class)
                .putExtra("user_name", "ann").putExtra("user_email", "ann@example.com");
        // setup() runs create, start and resume, so the fields are already prefilled from the
        // extras when open() returns.
        controller = Robolectric.buildActivity(ContactUsActivity.class, intent).setup();
        return controller.get();
    }

    private static EditText field(ContactUsActivity contact, int id) {
        return (EditText) contact.findViewById(id);
    }

    private static CharSequence error(ContactUsActivity contact, int id) {
        // The error is read from the wrapping layout, not from the EditText; null means the field
        // passed its check.
        return ((TextInputLayout) contact.findViewById(id)).getError();
    }

    private static void send(ContactUsActivity contact, String name, String email, String comments) {
        field(contact, R.id.name).setText(name);
        field(contact, R.id.email).setText(email);
        field(contact, R.id.comments).setText(comments);
        // The click goes through the real listener, so the same checks run as for a user's tap.
        contact.findViewById(R.id.send_button).performClick();
        await(() -> true); // lets ButterKnife's click debouncing take the next click
    }

    @Test
    public void filledFormPostsShowsThanksAndClearsComment() throws Exception {
        ContactUsActivity contact = open();
        assertEquals("ann", field(contact, R.id.name).getText().toString());
        assertEquals("ann@example.com", field(contact, R.id.email).getText().toString());

        // 1000 characters are accepted here, and 1001 are refused in the next test, so the comment
        // limit lies between the two.
        send(contact, "ann", "ann@example.com", "x".repeat(1000));
        await(() -> "Thank you for contacting us".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send only the comment is cleared; the name and email stay for another
        // message.
        assertEquals("", field(contact, R.id.comments).getText().toString());
        assertEquals("ann", field(contact, R.id.name).getText().toString());
    }

    @Test
    public void missingFieldsBadEmailOrLongCommentsBlockSending() throws Exception {
        ContactUsActivity contact = open();
        String required = app.getString(R.string.error_field_required);
        // With all three fields empty, every layout shows the required error after one click, not
        // just the first empty field.
        send(contact, "", "", "");
        assertEquals(required, error(contact, R.id.name_text_input_layout));
        assertEquals(required, error(contact, R.id.email_text_input_layout));
        assertEquals(required, error(contact, R.id.comments_text_input_layout));

        send(contact, "ann", "ann@example", "hello");
        // The name error from the empty attempt is gone once a name is given, so errors are reset
        // on each click.
        assertNull(error(contact, R.id.name_text_input_layout));
        assertEquals(app.getString(R.string.error_invalid_email), error(contact, R.id.email_text_input_layout));

        send(contact, "ann", "ann@example.com", "x".repeat(1001));
        assertNull(error(contact, R.id.email_text_input_layout));
        // At 1001 characters nothing is sent: no progress dialog opens and no toast appears, even
        // though the email now passes.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatingKeepsOneFormAndLeavingWhileSendingClosesItsDialogQuietly() throws Exception {
        open();
        // recreate() acts like a rotation; exactly one fragment afterwards shows that the form is
        // not added again on top of the restored one.
        controller.recreate();
        ContactUsActivity contact = controller.get();
        assertEquals(1, contact.getSupportFragmentManager().getFragments().size());

        field(contact, R.id.comments).setText("hello");
        contact.findViewById(R.id.send_button).performClick();
        // Destroying the screen while the request is in flight must dismiss its progress dialog;
        // the later toast check shows that a late reply does not reach the closed screen.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end); // the reply, had it come, ran here
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
