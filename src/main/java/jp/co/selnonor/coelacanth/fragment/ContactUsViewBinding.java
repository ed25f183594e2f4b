/*
 * The constructor fills the contact fragment's three input layouts, three text fields and send
 * button from source, then routes send clicks to the fragment. unbind nulls all seven fields,
 * detaches the listener and marks the binding cleared. If a view is missing, the finder fails the
 * constructor before the later fields are set.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import me.rrow.merrow.R;

/**
 * Binds the contact form's fields into target. Only the send button gets a click listener, and it
 * calls target.onClick.
 */
public class ContactUsViewBinding<T extends ContactUsFragment> implements Unbinder {
    protected T target;

    private View sendButtonView;

    public ContactUsViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.nameTextInputLayout = finder.findRequiredViewAsType(source, R.id.name_text_input_layout, "field 'nameTextInputLayout'", TextInputLayout.class);
        target.emailTextInputLayout = finder.findRequiredViewAsType(source, R.id.email_text_input_layout, "field 'emailTextInputLayout'", TextInputLayout.class);
        target.commentsTextInputLayout = finder.findRequiredViewAsType(source, R.id.comments_text_input_layout, "field 'commentsTextInputLayout'", TextInputLayout.class);
        target.nameEditText = finder.findRequiredViewAsType(source, R.id.name, "field 'nameEditText'", EditText.class);
        target.emailEditText = finder.findRequiredViewAsType(source, R.id.email, "field 'emailEditText'", EditText.class);
        target.commentsEditText = finder.findRequiredViewAsType(source, R.id.comments, "field 'commentsEditText'", EditText.class);
        // The send button is looked up once as a plain view, so the same reference serves the cast
        // field, the listener and the later detach in unbind.
        view = finder.findRequiredView(source, R.id.send_button, "field 'mSendButton' and method 'onClick'");
        target.mSendButton = finder.castView(view, R.id.send_button, "field 'mSendButton'", Button.class);
        sendButtonView = view;
        // DebouncingOnClickListener passes a click on only while clicks are enabled, then disables
        // them until a later main-loop pass, so a quick second tap on send is dropped.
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
        // Guards against a second unbind, because target is set to null only at the end of this
        // method.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nameTextInputLayout = null;
        target.emailTextInputLayout = null;
        target.commentsTextInputLayout = null;
        target.nameEditText = null;
        target.emailEditText = null;
        target.commentsEditText = null;
        target.mSendButton = null;

        sendButtonView.setOnClickListener(null);
        sendButtonView = null;

        this.target = null;
    }
}
