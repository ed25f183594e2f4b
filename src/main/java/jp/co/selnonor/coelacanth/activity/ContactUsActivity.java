/*
 * Shows the contact screen: a toolbar with a tinted up arrow and the contact title, and a
 * ContactUsFragment in content_frame. The fragment receives the user's name and email from the
 * launching intent as arguments. Back and the up arrow both close the screen with the same
 * slide-out animation.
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

import butterknife.BindView;

import jp.co.selnonor.coelacanth.fragment.ContactUsFragment;

import me.rrow.merrow.R;

public class ContactUsActivity extends AppCompatActivity {

    private final String tag = "ContactUsActivity";
    /**
     * Assigned by findViewById in onCreate.
     */
    @BindView(R.id.toolbar) Toolbar mToolbar;

    /**
     * Back on key-down finishes with the slide-out animation and consumes the event, so the
     * default back handling does not run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_to_bottom);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Change color of arrow button
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        upArrow.setColorFilter(getResources().getColor(R.color.drawerArrowColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.contact));
        // The fragment and its arguments are built on every creation, but the fragment is added
        // only on the first.
        Fragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        args.putString("user_name", getIntent().getStringExtra("user_name"));
        args.putString("user_email", getIntent().getStringExtra("user_email"));
        fragment.setArguments(args);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After a recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, fragment, null);
        }
        // Commits even when nothing was added; an empty transaction changes nothing.
        ft.commit();
    }

    /**
     * The up arrow closes the screen the same way Back does; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
