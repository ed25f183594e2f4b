/*
 * Supplies ViewPager pages. Position 0 yields a new CollectionFragment and every other position a
 * new FollowFragment; the page count comes from the caller.
 */
package jp.co.selnonor.coelacanth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import jp.co.selnonor.coelacanth.fragment.CollectionFragment;
import jp.co.selnonor.coelacanth.fragment.FollowFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private CharSequence[] titles;
    private int count;

    public MainPagerAdapter(FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        this.titles = titles;
        this.count  = count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Any position other than 0 falls to FollowFragment, so a count of 3 would give
        // FollowFragment at both 1 and 2.
        if (position == 0) {
            fragment = new CollectionFragment();
        } else {
            fragment = new FollowFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The caller's count is returned unchanged; for example, 2 gives exactly one page of each
        // fragment type.
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
