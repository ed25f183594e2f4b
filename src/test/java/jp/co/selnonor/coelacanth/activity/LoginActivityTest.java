/*
 * Checks LoginActivity's two buttons: each starts its screen for a result, and only an OK result
 * closes the entry screen. The results are delivered through the shadow in reverse order, so a
 * cancel from sign-in is seen to leave the screen open and an OK from sign-up alone finishes it.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The entry screen opens sign up and sign in, and closes once either reports success. */
public class LoginActivityTest extends AppTest {

    @Test
    public void eachButtonOpensItsScreenAndSuccessCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(login);

        login.findViewById(R.id.sign_up_button).performClick();
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        assertEquals(CreateAccountActivity.class.getName(), signUp.intent.getComponent().getClassName());

        // Waiting between the clicks lets the second click be taken.
        await(() -> true);
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // RESULT_CANCELED with no data must not finish the screen.
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        // RESULT_OK finishes it even with an empty intent.
        shadow.receiveResult(signUp.intent, Activity.RESULT_OK, new Intent());
        assertTrue(login.isFinishing());
    }
}
