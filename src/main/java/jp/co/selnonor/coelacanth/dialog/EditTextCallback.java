/*
 * Single-method callback that EditTextEx invokes when the back key is released.
 */
package jp.co.selnonor.coelacanth.dialog;

public interface EditTextCallback {
  void onEditTextBack();
}
