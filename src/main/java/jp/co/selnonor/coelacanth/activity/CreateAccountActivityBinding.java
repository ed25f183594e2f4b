/*
 * Connects CreateAccountActivity to its layout. The constructor uses the ButterKnife Finder to
 * look up each view by resource id and stores it in the activity's fields. It also wires the
 * sign-up button and the three social image buttons so that all four send their clicks to the
 * activity's single onClick. unbind reverses this by clearing the activity's fields and the
 * buttons' listeners, and it can run only once per binding. The activity's bound fields stay null
 * until the constructor has run.
 */
package jp.co.selnonor.coelacanth.activity;

import android.support.design.widget.TextInputLayout;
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

public class CreateAccountActivityBinding<T extends CreateAccountActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the activity's field so unbind can still reach the view and detach its
   * listener. The listener captures the activity, so leaving it attached would keep the activity
   * reachable through the view.
   */
  private View signUpButtonView;

  private View signUpTwitterView;

  private View signUpGoogleView;

  private View signUpFacebookView;

  public CreateAccountActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The view is fetched once as a plain View and then cast, so the typed field and the click
    // listener share the same instance. A missing id or a wrong view type makes the Finder throw,
    // and the description string names the field in the message.
    view = finder.findRequiredView(source, R.id.sign_up_button, "field 'mSineUpButton' and method 'onClick'");
    target.mSineUpButton = finder.castView(view, R.id.sign_up_button, "field 'mSineUpButton'", Button.class);
    signUpButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after one it has passed on,
    // so a fast double tap reaches the activity once. The activity's onClick gets the clicked view
    // and must tell the four buttons apart by it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mUsernameText = finder.findRequiredViewAsType(source, R.id.username, "field 'mUsernameText'", EditText.class);
    target.mEmailText = finder.findRequiredViewAsType(source, R.id.email, "field 'mEmailText'", AutoCompleteTextView.class);
    target.mPasswordText = finder.findRequiredViewAsType(source, R.id.password, "field 'mPasswordText'", EditText.class);
    target.mNameTextInputLayout = finder.findRequiredViewAsType(source, R.id.name_text_input_layout, "field 'mNameTextInputLayout'", TextInputLayout.class);
    target.mEmailTextInputLayout = finder.findRequiredViewAsType(source, R.id.email_text_input_layout, "field 'mEmailTextInputLayout'", TextInputLayout.class);
    target.mPasswordTextInputLayout = finder.findRequiredViewAsType(source, R.id.password_text_input_layout, "field 'mPasswordTextInputLayout'", TextInputLayout.class);
    // mLoginFormView is taken as a plain View without a cast, so any view type under that id is
    // accepted.
    target.mLoginFormView = finder.findRequiredView(source, R.id.email_login_form, "field 'mLoginFormView'");
    view = finder.findRequiredView(source, R.id.sign_up_twitter, "field 'mSignUpTwitterButton' and method 'onClick'");
    target.mSignUpTwitterButton = finder.castView(view, R.id.sign_up_twitter, "field 'mSignUpTwitterButton'", ImageButton.class);
    signUpTwitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_google, "field 'mSignUpGoogleButton' and method 'onClick'");
    target.mSignUpGoogleButton = finder.castView(view, R.id.sign_up_google, "field 'mSignUpGoogleButton'", ImageButton.class);
    signUpGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_facebook, "field 'mSignUpFacebookButton' and method 'onClick'");
    target.mSignUpFacebookButton = finder.castView(view, R.id.sign_up_facebook, "field 'mSignUpFacebookButton'", ImageButton.class);
    signUpFacebookView = view;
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
    // A second call finds target already null and throws here, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mSineUpButton = null;
    target.mUsernameText = null;
    target.mEmailText = null;
    target.mPasswordText = null;
    target.mNameTextInputLayout = null;
    target.mEmailTextInputLayout = null;
    target.mPasswordTextInputLayout = null;
    target.mLoginFormView = null;
    target.mSignUpTwitterButton = null;
    target.mSignUpGoogleButton = null;
    target.mSignUpFacebookButton = null;

    // Listeners are removed through the saved views because the activity's fields were just set to
    // null. Without this step the views would keep the anonymous listeners and, through them, the
    // activity.
    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
    signUpTwitterView.setOnClickListener(null);
    signUpTwitterView = null;
    signUpGoogleView.setOnClickListener(null);
    signUpGoogleView = null;
    signUpFacebookView.setOnClickListener(null);
    signUpFacebookView = null;

    this.target = null;
  }
}
