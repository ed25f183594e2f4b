package jp.co.selnonor.coelacanth.drawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Holds one menu item and hands it to onPendingItemSelected on the next call to onDrawerClosed.
 */
public abstract class NavigationDrawerToggle extends ActionBarDrawerToggle {

  private MenuItem pendingItem;

  /**
   * コンストラクタ
   *
   * @param activity アクティビティ
   * @param drawerLayout ドロワーレイアウト
   * @param toolbar ツールバー
   * @param openedResId オープンリソースID
   * @param closedResId クローズリソースID
   */
  public NavigationDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openedResId, int closedResId) {
    super(activity, drawerLayout, toolbar, openedResId, closedResId);
  }

  /**
   * ドロワーをクローズする
   *
   * @param drawerLayout ドロワー・レイアウト
   * @param gravity 重力
   * @param item メニュー項目
   */
  public void closeDrawerWith(DrawerLayout drawerLayout, int gravity, MenuItem item) {
    // The item is stored before closeDrawer is called, so it is already set when onDrawerClosed runs.
    setPendingItem(item);
    drawerLayout.closeDrawer(gravity);
  }

  /**
   * ペンディング項目をセットする
   *
   * @param item メニュー項目
   */
  public void setPendingItem(MenuItem item) {
    // Replaces any earlier pending item, so only the latest one is delivered.
    pendingItem = item;
  }

  /**
   * ペンディング項目がセットされた時の処理
   *
   * @param drawerView ドロワー・ビュー
   * @param item メニュー項目
   */
  protected abstract void onPendingItemSelected(View drawerView, MenuItem item);

  /**
   * ドロワーがクローズしたとき
   *
   * @param drawerView ドロワー・ビュー
   */
  @Override
  public void onDrawerClosed(View drawerView) {
    super.onDrawerClosed(drawerView);

    // Delivered at most once, after super.onDrawerClosed. The field is then cleared, so later calls do nothing
    // until a new item is set.
    if (pendingItem != null) {
      onPendingItemSelected(drawerView, pendingItem);
      pendingItem = null;
    }
  }

}
