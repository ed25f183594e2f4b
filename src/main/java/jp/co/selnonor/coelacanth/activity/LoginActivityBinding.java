/*
 * Binds LoginActivity's sign-up and sign-in buttons by resource id and sends both buttons' clicks
 * to the activity's single onClick. That onClick gets the clicked view and must tell the two
 * buttons apart by it. No toolbar or text fields are bound here. unbind clears both fields and
 * both listeners, and only one call is allowed.
 */
package jp.co.selnonor.coelacanth.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import me.rrow.merrow.R;

public class LoginActivityBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View signUpButtonView;

  private View signInButtonView;

  public LoginActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.sign_up_button, "field 'mSineUpButton' and method 'onClick'");
    target.mSineUpButton = finder.castView(view, R.id.sign_up_button, "field 'mSineUpButton'", Button.class);
    signUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in_button, "field 'mSineInButton' and method 'onClick'");
    target.mSineInButton = finder.castView(view, R.id.sign_in_button, "field 'mSineInButton'", Button.class);
    signInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran. Throwing here stops a second call before it
    // dereferences the view fields, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSineUpButton = null;
    target.mSineInButton = null;

    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;

    this.target = null;
  }
}
