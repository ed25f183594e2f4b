/*
 * Creates a SignInActivityBinding over the given target, finder and source and returns it as the
 * activity's Unbinder.
 */
package jp.co.selnonor.coelacanth.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SignInActivity_ViewBinder implements ViewBinder<SignInActivity> {
  @Override public Unbinder bind(Finder finder, final SignInActivity target, Object source) {
    return new SignInActivityBinding<>(target, finder, source);
  }
}
