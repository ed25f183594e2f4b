/*
 * Connects ButterKnife to ContactUsActivity: bind hands the activity, the finder and the view
 * source to ContactUsActivityUnbinder and returns it as the Unbinder.
 */
package jp.co.selnonor.coelacanth.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("unchecked")
public final class ContactUsActivity_ViewBinder implements ViewBinder<ContactUsActivity> {
  @Override
  public Unbinder bind(Finder finder, ContactUsActivity target, Object source) {
    return new ContactUsActivityUnbinder<>(target, finder, source);
  }
}
