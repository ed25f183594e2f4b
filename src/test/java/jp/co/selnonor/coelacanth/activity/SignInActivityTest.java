/*
 * Tests SignInActivity against the test server: the email and password form, and three provider
 * buttons whose answers Robolectric feeds back as activity results. Each path must end by opening
 * the main screen, whose intent awaitMain returns, for the account the server knows.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in by email, and through Facebook, Twitter or Google. */
public class SignInActivityTest extends AppTest {

    @Test
    public void wrongPasswordShowsFailedSignInAndRightOneOpensMain() throws Exception {
        // signUp creates the account with the password that the second attempt uses.
        signUp("carol");
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.email)).setText("carol@example.com");
        ((EditText) a.findViewById(R.id.password)).setText("wrong1");
        a.findViewById(R.id.email_sign_in_button).performClick();
        // The snackbar view exists only after the failed reply has been handled.
        await(() -> a.findViewById(R.id.snackbar_text) != null);
        assertEquals("Failed sign in", ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.password)).setText("secret1");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("carol", awaitMain(a).getStringExtra("user_name"));
    }

    @Test
    public void providerAccountSignsInWithItsId() throws Exception {
        int[] buttons = {R.id.sign_in_facebook, R.id.sign_in_twitter, R.id.sign_in_google};
        // The request code each provider button must start its screen with, in the same order as
        // buttons.
        int[] codes = {64206, 140, 9001};
        for (int i = 0; i < 3; i++) {
            String name = "member" + i;
            JsonObject user = new JsonObject();
            user.addProperty("user_name", name);
            user.addProperty("email", name + "@example.com");
            // The account stored here has media account 60 + i, the same id that is fed back below
            // as the provider's answer.
            user.addProperty("media_id", "" + (2 + i));
            user.addProperty("media_account", "" + (60 + i));
            call("POST", "/users/", user, null);

            // A new sign-in screen for each provider, so no earlier result is left over.
            SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
            a.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(codes[i], screen.requestCode);
            // The provider's screen may answer another name and email: the id alone signs in.
            shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK,
                    CreateAccountActivityTest.accounts(60 + i, "someone", "someone@example.com")[i]);
            assertEquals(name, awaitMain(a).getStringExtra("user_name"));
        }
    }
}
