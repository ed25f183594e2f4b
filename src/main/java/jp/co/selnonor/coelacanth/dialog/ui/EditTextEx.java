/*
 * An EditText that reports the back key before the input method consumes it. On each back release
 * it calls the main callback at once. If a tutorial callback is set, it calls that one after a
 * delay on the UI thread. The key then goes on to normal handling.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import jp.co.selnonor.coelacanth.dialog.EditTextCallback;
import jp.co.selnonor.coelacanth.dialog.R;

public class EditTextEx extends EditText {

  private EditTextCallback editTextCallback;
  private EditTextCallback tutorialCallback;

  public EditTextEx(Context context) {
    super(context);

    editTextCallback = null;
    tutorialCallback = null;
  }

  public EditTextEx(Context context, AttributeSet attrs) {
    super(context, attrs);

    editTextCallback = null;
  }

  public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    editTextCallback = null;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      // The main callback has to be set before back is pressed, as it is called here without a
      // null check.
      editTextCallback.onEditTextBack();

      if (tutorialCallback != null) {
        // The Handler binds to the calling thread's Looper, so the delayed callback runs there
        // rather than on the sleeping thread; an interrupted sleep simply posts it early.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
          public void run() {
            try {
              Thread.sleep(getResources().getInteger(R.integer.sleep_time));
            } catch (InterruptedException e) {
            }

            handler.post(new Runnable() {
              public void run() {
                tutorialCallback.onEditTextBack();
              }
            });
          }
        }).start();
      }
    }
    return super.onKeyPreIme(keyCode, event);
  }

  public void setEditTextCallback(EditTextCallback callback) {
    editTextCallback = callback;
  }

  public void setEditTextCallbackTutorial(EditTextCallback callback) {
    tutorialCallback = callback;
  }
}
