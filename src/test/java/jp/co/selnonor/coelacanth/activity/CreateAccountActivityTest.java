/*
 * Covers CreateAccountActivity: email sign-up, its field checks, a server refusal of a taken name
 * and email, and sign-up with an account from a provider screen. signUp(Activity, …) fills the
 * form and clicks it. awaitMain and signUp(String) come from AppTest; the latter registers a name
 * beforehand so that it is taken. Provider sign-in is simulated by taking the intent the activity
 * started for a result and feeding back one of the intents built by accounts(), so no real
 * provider screen runs.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up by email with its checks, and from a Facebook, Twitter or Google account. */
public class CreateAccountActivityTest extends AppTest {

    /** What each provider's screen returns for one account: Facebook, Twitter, Google. */
    static Intent[] accounts(long id, String name, String email) {
        // Each provider uses its own extra keys and types. The Facebook and Google ids are strings
        // built as "" + id, the Twitter user_id stays a long, and only Twitter carries a secret.
        // Indexes 0, 1 and 2 line up with the buttons and request codes in
        // providerAccountFillsTheFormAndSignsUp.
        return new Intent[] {
            new Intent().putExtra("token", "fb-token").putExtra("id", "" + id).putExtra("name", name)
                    .putExtra("email", email),
            new Intent().putExtra("user_id", id).putExtra("screen_name", name).putExtra("token", "tw-token")
                    .putExtra("secret", "tw-secret").putExtra("email", email),
            new Intent().putExtra("id", "" + id).putExtra("email", email).putExtra("name", name)
                    .putExtra("token", "g-token"),
        };
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * The wait comes before the click, so calls made back to back in the loop below each get their
     * click handled.
     */
    private static void signUp(Activity a, String name, String email, String password) {
        ((EditText) a.findViewById(R.id.username)).setText(name);
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        await(() -> true); // lets ButterKnife take the next click
        a.findViewById(R.id.sign_up_button).performClick();
    }

    @Test
    public void emailSignUpCreatesTheAccountAndOpensMain() {
        CreateAccountActivity a = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        signUp(a, "alice", "alice@example.com", "secret");
        // awaitMain yields the intent that opens the main screen; its extras carry the name and
        // email that were entered.
        Intent main = awaitMain(a);
        assertEquals("alice", main.getStringExtra("user_name"));
        assertEquals("alice@example.com", main.getStringExtra("user_email"));
    }

    @Test
    public void badInputSendsNothingAndTakenNameAndEmailAreFlagged() throws Exception {
        // Registering "taken" first is what makes the server refuse both the name and the email in
        // the final attempt below.
        signUp("taken");
        CreateAccountActivity a = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        TextInputLayout name = a.findViewById(R.id.name_text_input_layout);
        TextInputLayout email = a.findViewById(R.id.email_text_input_layout);
        TextInputLayout password = a.findViewById(R.id.password_text_input_layout);
        String required = a.getString(R.string.error_field_required);
        String badPassword = a.getString(R.string.error_invalid_password);
        // Each row holds name, email and password, then the expected error on each layout, with
        // null meaning none. For the password, "12345" (5 characters) and 33 characters fail,
        // while "secret" (6) and the 32 characters below pass, so 6 to 32 are accepted.
        String[][] cases = {
            {"", "", "", required, required, required},
            {"bob", "bob@example", "secret", null, a.getString(R.string.error_invalid_email), null},
            {"bob", "bob@example.com", "12345", null, null, badPassword},
            {"bob", "bob@example.com", "123456789012345678901234567890123", null, null, badPassword},
        };
        for (String[] c : cases) {
            signUp(a, c[0], c[1], c[2]);
            // getError() returns a CharSequence, so it is turned into a String for the compare,
            // and null is kept as null so that rows without an error match.
            assertEquals(c[3], name.getError() == null ? null : name.getError().toString());
            assertEquals(c[4], email.getError() == null ? null : email.getError().toString());
            assertEquals(c[5], password.getError() == null ? null : password.getError().toString());
            // A progress dialog that is not showing means no request went out for the rejected
            // form.
            assertFalse("sent", ShadowDialog.getLatestDialog().isShowing());
        }
        // 32 characters pass; the server refuses the taken name and email, and the screen flags both.
        signUp(a, "taken", "taken@example.com", "12345678901234567890123456789012");
        // The password error clears at once on the click, before any reply from the server.
        assertNull(password.getError());
        // Both errors come from the server's reply, so the wait needs both to be set.
        await(() -> name.getError() != null && email.getError() != null);
        assertEquals("This username is already taken", name.getError().toString());
        assertEquals("This email is already taken", email.getError().toString());
        // Once the reply is handled, the progress dialog closes and the screen stays open with no
        // toast: the refusal is shown only on the fields.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertNull("sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleAccountWhoseTokenCannotBeHadLeavesTheFormEmpty() {
        CreateAccountActivity a = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        a.findViewById(R.id.sign_up_google).performClick();
        Intent account = accounts(70, "member", "member@example.com")[2];
        // A Google result without a token makes the screen show a toast and leave the username
        // empty.
        account.removeExtra("token");
        // receiveResult hands the intent to onActivityResult as if the started screen had returned
        // RESULT_OK.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There was a problem requesting access.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.username));
    }

    @Test
    public void providerAccountFillsTheFormAndSignsUp() {
        int[] buttons = {R.id.sign_up_facebook, R.id.sign_up_twitter, R.id.sign_up_google};
        // The request code each button is expected to start its provider screen with, matched by
        // index to buttons.
        int[] codes = {64206, 140, 9001};
        for (int i = 0; i < 3; i++) {
            String name = "member" + i;
            // Each provider gets a fresh activity, so one provider's filled form does not carry
            // into the next.
            CreateAccountActivity a = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
            a.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(codes[i], screen.requestCode);
            shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK,
                    accounts(50 + i, name, name + "@example.com")[i]);
            await(() -> text(a, R.id.username).equals(name));
            assertEquals(name + "@example.com", text(a, R.id.email));
            // With a provider account no password is asked for, and the sign-up click below
            // proceeds without one.
            assertNotEquals(View.VISIBLE, a.findViewById(R.id.password_text_input_layout).getVisibility());
            a.findViewById(R.id.sign_up_button).performClick();
            // The sign-up reaches the main screen carrying the provider's email.
            assertEquals(name + "@example.com", awaitMain(a).getStringExtra("user_email"));
        }
    }
}
