/*
 * Binds views for CreateAccountActivity: bind casts the target to it and passes the target, finder
 * and source to CreateAccountActivityBinding.
 */
package jp.co.selnonor.coelacanth.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateAccountActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(final Finder finder, final Object target, Object source) {
    return bindActivity(finder, (CreateAccountActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, CreateAccountActivity target, Object source) {
    // The created binding is returned as the Unbinder.
    return new CreateAccountActivityBinding<>(target, finder, source);
  }
}
