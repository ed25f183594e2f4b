/*
 * Binds SignInActivity's email sign-in form: the toolbar, email and password fields, the form
 * container, an email sign-in button and three social sign-in image buttons. All four buttons send
 * their clicks to the activity's single onClick, passing the clicked view. unbind nulls the
 * fields, detaches the four listeners through views saved here and then drops the activity, so it
 * works only once per binding.
 */
package jp.co.selnonor.coelacanth.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import me.rrow.merrow.R;

public class SignInActivityBinding<T extends SignInActivity> implements Unbinder {
  protected T target;

  /**
   * Each of the four saved views lets unbind detach a listener whose closure refers to the
   * activity, even after the activity's own fields are cleared.
   */
  private View signInButtonView;

  private View signInTwitterView;

  private View signInGoogleView;

  private View signInFacebookView;

  public SignInActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The button id here is R.id.email_sign_in_button, not the R.id.sign_in_button that
    // LoginActivityBinding uses. The layout must define this id or the Finder throws.
    view = finder.findRequiredView(source, R.id.email_sign_in_button, "field 'mSineInButton' and method 'onClick'");
    target.mSineInButton = finder.castView(view, R.id.email_sign_in_button, "field 'mSineInButton'", Button.class);
    signInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // R.id.email is cast to AutoCompleteTextView, so a different view type under that id fails at
    // bind time rather than later.
    target.mEmailText = finder.findRequiredViewAsType(source, R.id.email, "field 'mEmailText'", AutoCompleteTextView.class);
    target.mPasswordText = finder.findRequiredViewAsType(source, R.id.password, "field 'mPasswordText'", EditText.class);
    target.mLoginFormView = finder.findRequiredView(source, R.id.email_login_form, "field 'mLoginFormView'");
    view = finder.findRequiredView(source, R.id.sign_in_twitter, "field 'mSignInTwitterButton' and method 'onClick'");
    target.mSignInTwitterButton = finder.castView(view, R.id.sign_in_twitter, "field 'mSignInTwitterButton'", ImageButton.class);
    signInTwitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in_google, "field 'mSignInGoogleButton' and method 'onClick'");
    target.mSignInGoogleButton = finder.castView(view, R.id.sign_in_google, "field 'mSignInGoogleButton'", ImageButton.class);
    signInGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in_facebook, "field 'mSignInFacebookButton' and method 'onClick'");
    target.mSignInFacebookButton = finder.castView(view, R.id.sign_in_facebook, "field 'mSignInFacebookButton'", ImageButton.class);
    signInFacebookView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mSineInButton = null;
    target.mEmailText = null;
    target.mPasswordText = null;
    target.mLoginFormView = null;
    target.mSignInTwitterButton = null;
    target.mSignInGoogleButton = null;
    target.mSignInFacebookButton = null;

    // Without detaching, any code that keeps these views would also keep the listeners and,
    // through them, the activity.
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
    signInTwitterView.setOnClickListener(null);
    signInTwitterView = null;
    signInGoogleView.setOnClickListener(null);
    signInGoogleView = null;
    signInFacebookView.setOnClickListener(null);
    signInFacebookView = null;

    // Clearing target last makes any later unbind fail at the check above instead of on the null
    // view fields.
    this.target = null;
  }
}
