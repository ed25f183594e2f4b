/*
 * Declares one notification method, onTutorialDismissed, with no arguments and no result.
 */
package jp.co.selnonor.coelacanth.dialog;

public interface TutorialCallback {
  void onTutorialDismissed();
}
