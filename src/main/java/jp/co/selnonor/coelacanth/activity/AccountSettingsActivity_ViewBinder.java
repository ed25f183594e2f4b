/*
 * Connects ButterKnife to AccountSettingsActivity: bind passes the activity, the finder and the
 * view source to AccountSettingsActivityUnbinder and returns that object as the Unbinder.
 */
package jp.co.selnonor.coelacanth.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("unchecked")
public final class AccountSettingsActivity_ViewBinder
    implements ViewBinder<AccountSettingsActivity> {
  @Override
  public Unbinder bind(Finder finder, AccountSettingsActivity target, Object source) {
    return new AccountSettingsActivityUnbinder<>(target, finder, source);
  }
}
