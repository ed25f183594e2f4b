/*
 * Binds MainActivity's toolbar, floating action button, lock view, search view, two navigation
 * views, drawer, pager and tabs by resource id. Only the floating action button and the lock view
 * get click listeners, and both send the clicked view to the activity's onClick. unbind nulls
 * every bound field, detaches those two listeners and drops the activity, so a second call throws.
 */
package jp.co.selnonor.coelacanth.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import me.rrow.merrow.R;

public class MainActivityBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View fabView;

  /**
   * Saved separately because unbind nulls the activity's mLockView before it detaches the
   * listeners.
   */
  private View lockView;

  public MainActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton' and method 'onClick'");
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Unlike the other clickable views, this one is not cast, so mLockView accepts whatever view
    // type the layout holds under R.id.lock.
    view = finder.findRequiredView(source, R.id.lock, "field 'mLockView' and method 'onClick'");
    target.mLockView = view;
    lockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views without click handling are only looked up and type-checked. The Finder throws if any
    // of these ids is missing from the layout.
    target.mSearchView = finder.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", MaterialSearchView.class);
    target.mNavigationViewTag = finder.findRequiredViewAsType(source, R.id.nav_view_tag, "field 'mNavigationViewTag'", NavigationView.class);
    target.mNavigationViewUser = finder.findRequiredViewAsType(source, R.id.nav_view_user, "field 'mNavigationViewUser'", NavigationView.class);
    target.mDrawerLayout = finder.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = finder.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mFloatingActionButton = null;
    target.mLockView = null;
    target.mSearchView = null;
    target.mNavigationViewTag = null;
    target.mNavigationViewUser = null;
    target.mDrawerLayout = null;
    target.mViewPager = null;
    target.mTabLayout = null;

    // Listener removal goes through the saved views, since the activity's fields above are already
    // null.
    fabView.setOnClickListener(null);
    fabView = null;
    lockView.setOnClickListener(null);
    lockView = null;

    this.target = null;
  }
}
