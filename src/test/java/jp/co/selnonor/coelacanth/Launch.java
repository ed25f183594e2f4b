/*
 * Builds the launcher activity against the per-test server from AppTest, runs pending looper work
 * once, then draws the decor view into a bitmap the size of the laid-out screen and saves it as a
 * PNG.
 */
package jp.co.selnonor.coelacanth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import jp.co.selnonor.coelacanth.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host gives it here (`mvn test -Dtest=Launch`): the API server stand-in
 * runs at R.string.domain, Robolectric builds the launcher activity, and what it shows is written
 * to target/launch.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A condition that already holds makes await run the looper one 20 ms step and return.
        await(() -> true);
        View screen = login.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // Quality 100 has no effect for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + login.getClass().getSimpleName() + " against " + server.url()
                + "; screen written to target/launch.png");
    }
}
