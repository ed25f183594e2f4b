/*
 * Robolectric tests of the account settings screen against the server from AppTest. Each test
 * signs a user in, opens the screen with extras like those SettingsFragment passes, types into the
 * fields and presses save. It then checks the errors, toasts, stored preferences and the server's
 * /me/ answer. The icon test writes two PNG files into the camera folder and drives the image
 * picker activity by hand, handing its result back to the screen.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings, their checks and the icon upload. */
public class AccountSettingsActivityTest extends AppTest {
    private String code;
    private SharedPreferences prefs;

    /** Signs in and stores what MainActivity stores from /me/. */
    private void signIn(String name) throws IOException {
        code = signedIn(name).getStringExtra("user_token");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Sets the values MainActivity keeps from /me/: public, with no icon or cover URL yet.
        prefs.edit().putBoolean("private_mode", false).putString("icon_url", "").putString("cover_url", "").commit();
    }

    /** Opens the screen with the extras SettingsFragment hands on from MainActivity. */
    private AccountSettingsActivity open(String name) {
        Intent intent = new Intent(app, AccountSettingsActivity.class)
                .putExtra("user_name", name).putExtra("user_email", name + "@example.com")
                .putExtra("user_icon", "").putExtra("user_cover", "").putExtra("user_media_id", "");
        return Robolectric.buildActivity(AccountSettingsActivity.class, intent).setup().get();
    }

    private JsonObject me() throws IOException {
        // Reads the user fresh from the server on each call, so assertions see saved changes.
        return call("GET", "/me/", null, code).getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static void save(AccountSettingsActivity a, String name, String email, String password) {
        a.userNameEditText.setText(name);
        a.userEmailEditText.setText(email);
        a.userPassEditText.setText(password);
        a.findViewById(R.id.save_account_button).performClick();
        await(() -> true); // lets ButterKnife's click debouncing take the next click
    }

    @Test
    public void fieldsFilledAndGoodSaveUpdatesServerAndStoredValuesAndCloses() throws Exception {
        signIn("ann");
        // Private, as the settings switch leaves it.
        JsonObject priv = new JsonObject();
        priv.addProperty("published", false);
        call("PUT", "/users/", priv, code);
        // The server and the preferences both say private, so the save must keep published false.
        prefs.edit().putBoolean("private_mode", true).putBoolean("published", false).commit();
        AccountSettingsActivity account = open("ann");
        assertEquals("ann", account.userNameEditText.getText().toString());
        assertEquals("ann@example.com", account.userEmailEditText.getText().toString());

        save(account, "anna", "anna@example.org", "secret22");
        await(account::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("anna", me().get("user_name").getAsString());
        assertEquals("anna@example.org", me().get("email").getAsString());
        // The rename must not reset the private state set above.
        assertFalse(me().get("published").getAsBoolean());
        JsonObject login = new JsonObject();
        login.addProperty("email", "anna@example.org");
        login.addProperty("password", "secret22");
        // call throws on a refused login, so passing proves the new email and password are in
        // force.
        call("POST", "/login/", login, null);

        // The next opening shows the stored values, not extras from before the save, and no password.
        AccountSettingsActivity again = open("ann");
        assertEquals("anna", again.userNameEditText.getText().toString());
        assertEquals("anna@example.org", again.userEmailEditText.getText().toString());
        assertEquals("", again.userPassEditText.getText().toString());
        // The password is neither shown nor kept in the default preferences.
        assertFalse(prefs.contains("user_pass"));
    }

    @Test
    public void emptyOrBadInputShowsItsErrorAndDoesNotSave() throws Exception {
        signIn("ann");
        AccountSettingsActivity account = open("ann");
        // One press with three bad fields shows all three errors together.
        save(account, "", "ann@example", "short");
        assertEquals(app.getString(R.string.error_field_required), account.nameTextInputLayout.getError());
        assertEquals(app.getString(R.string.error_invalid_email), account.emailTextInputLayout.getError());
        assertEquals(app.getString(R.string.error_invalid_password), account.passwordTextInputLayout.getError());

        // An empty password raises no error, while an empty email now shows the required message
        // instead of the invalid one.
        save(account, "ann", "", "");
        assertNull(account.nameTextInputLayout.getError());
        assertEquals(app.getString(R.string.error_field_required), account.emailTextInputLayout.getError());
        assertNull(account.passwordTextInputLayout.getError());
        // No dialog opened and the server still has the old email, so nothing was saved.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("ann@example.com", me().get("email").getAsString());
        assertFalse(account.isFinishing());
    }

    @Test
    public void nameOrEmailOfAnotherUserIsFlagged() throws Exception {
        // bob exists on the server, so ann taking his name or his email is flagged. The errors
        // appear asynchronously, hence the awaits.
        signUp("bob");
        signIn("ann");
        AccountSettingsActivity account = open("ann");
        save(account, "bob", "ann@example.com", "");
        await(() -> account.nameTextInputLayout.getError() != null);
        assertEquals("This username is already taken", account.nameTextInputLayout.getError());

        save(account, "ann", "bob@example.com", "");
        await(() -> account.emailTextInputLayout.getError() != null);
        assertEquals("This email is already taken", account.emailTextInputLayout.getError());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(account.isFinishing());
        // Neither refused save changed ann on the server.
        assertEquals("ann", me().get("user_name").getAsString());
        assertEquals("ann@example.com", me().get("email").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked file as a device does
    public void pickedIconUpToOneMegabyteIsUploadedAndShownLargerIsRefused() throws Exception {
        signIn("ann");
        AccountSettingsActivity account = open("ann");
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // copyOf pads the 30x20 PNG with zero bytes: a.png is exactly 1,048,576 bytes (1 << 20)
        // and b.png is one byte more, one on each side of the 1 MB limit.
        Files.write(new File(folder, "a.png").toPath(), Arrays.copyOf(png.toByteArray(), 1 << 20));
        Files.write(new File(folder, "b.png").toPath(), Arrays.copyOf(png.toByteArray(), (1 << 20) + 1));

        pick(account, 0);
        // The upload is asynchronous; the stored icon URL turning non-empty marks its end.
        await(() -> !prefs.getString("icon_url", "").isEmpty());
        // The URL must point into the server's user_image path.
        assertTrue(prefs.getString("icon_url", "").startsWith(server.url() + "/user_image/"));
        // A width of 30 matches the written image, so the picked file was decoded and shown.
        assertEquals(30, ((BitmapDrawable) account.userIconImageView.getDrawable()).getBitmap().getWidth());

        // Cleared so the next check shows that the refused pick stored nothing.
        prefs.edit().putString("icon_url", "").commit();
        pick(account, 1);
        // The file one byte over the limit is refused with this toast.
        assertEquals("File size is up to 1MB", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("icon_url", ""));
    }

    /** Taps the icon, picks the row in the picker it opens and hands the picker's result back. */
    private static void pick(AccountSettingsActivity account, int row) {
        // The tap starts the picker for a result, which Robolectric records instead of launching.
        account.userIconImageView.performClick();
        await(() -> true);
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        // The list is taken as the first child of the picker's content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The row click is expected to set the picker's result, which is read next.
        shadowOf(list).performItemClick(row);
        // Hands the picker's result code and data back to the screen as its activity result.
        shadowOf(account).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
