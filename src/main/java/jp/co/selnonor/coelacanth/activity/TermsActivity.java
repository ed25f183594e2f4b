/*
 * Shows the terms page in a MediaFragment, passing it the domain string resource joined with
 * termsPath as the select_url argument. onCreate sets up the toolbar with a tinted back arrow and
 * the terms title. It adds the fragment to content_frame only on first creation. The back key and
 * the toolbar's home item both finish the activity with the same slide-out-to-bottom exit.
 */
package jp.co.selnonor.coelacanth.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import jp.co.selnonor.coelacanth.fragment.MediaFragment;

import me.rrow.merrow.R;

public class TermsActivity extends android.support.v7.app.AppCompatActivity {

    private final String logTag = "TermsActivity";
    private final String termsPath = "/app/#/terms";


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is acted on; key-up and all other keys go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    // An enter animation of 0 leaves the returning screen unanimated while this
                    // one slides out downward.
                    overridePendingTransition(0, R.anim.slide_out_to_bottom);
                    // Returning true consumes the event, so the default back handling does not run
                    // as well.
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Found with findViewById in onCreate and null before it.
     */
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ActionBar に戻るボタンを表示します
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back_inverted);
        drawable.setColorFilter(getResources().getColor(R.color.drawerArrowColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // ActionBar のタイトルを設定します
        getSupportActionBar().setTitle(getString(R.string.terms));

        // MediaFragment のインスタンス化
        Fragment fragment = new MediaFragment();
        Bundle data = new Bundle();
        // The page is loaded from the same domain resource with termsPath appended.
        data.putString("select_url", getString(R.string.domain) + termsPath);
        fragment.setArguments(data);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            transaction.add(R.id.content_frame, fragment, null);
        }
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
