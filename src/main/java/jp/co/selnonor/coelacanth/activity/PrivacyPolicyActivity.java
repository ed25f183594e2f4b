/*
 * Shows the privacy policy page, at the domain resource plus a fixed path, inside a MediaFragment
 * under a toolbar with a tinted back arrow. The back key and the up button both finish the screen
 * with a slide-out-to-bottom exit.
 */
package jp.co.selnonor.coelacanth.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import jp.co.selnonor.coelacanth.fragment.MediaFragment;

import me.rrow.merrow.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private final String tag = "PrivacyPolicyActivity";
    Toolbar toolbar;
    /**
     * Joined to the domain resource and handed to the fragment as select_url. The fragment class
     * is the same one the media screen uses.
     */
    private final String path = "/app/#/policy";

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles back on key-down and consumes it by returning true, so the framework's own back
        // handling is skipped.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    // The exit animation slides this screen down; the zero leaves the screen
                    // beneath it unanimated.
                    overridePendingTransition(0, R.anim.slide_out_to_bottom);
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        // Tints the arrow with the drawer arrow color; SRC_ATOP keeps the arrow's transparent
        // areas clear.
        drawable.setColorFilter(getResources().getColor(R.color.drawerArrowColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(getString(R.string.privacy));


        Fragment fragment = new MediaFragment();

        Bundle args = new Bundle(); //引数を入れるbundleクラス
        args.putString("select_url", getString(R.string.domain) + path);
        fragment.setArguments(args); //セットする


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


        // After a recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, fragment, null);
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow closes the screen like the back key does. Other items go to the
            // superclass, and its answer is returned.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
