/*
 * Opens each web screen under Robolectric and checks the address its WebView fragment last loaded
 * against the domain string with that screen's hash route appended.
 */
package jp.co.selnonor.coelacanth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import jp.co.selnonor.coelacanth.AppTest;
import me.rrow.merrow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The media, privacy policy and terms screens show the domain's page at their path. */
public class WebPagesTest extends AppTest {

    private static String shownUrl(Class<? extends AppCompatActivity> screen) {
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        // The cast assumes the fragment in content_frame has a WebView as its root view.
        WebView page = (WebView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView();
        // Robolectric's shadow records the URL without fetching it, so the check needs no network.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void eachScreenShowsItsPageOfTheDomain() {
        String domain = app.getString(R.string.domain);
        assertEquals(domain + "/app/#/medias", shownUrl(MediaSyncActivity.class));
        assertEquals(domain + "/app/#/policy", shownUrl(PrivacyPolicyActivity.class));
        assertEquals(domain + "/app/#/terms", shownUrl(TermsActivity.class));
    }
}
