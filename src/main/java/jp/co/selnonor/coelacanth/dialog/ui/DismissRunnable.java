/*
 * Posted by DelayedDismiss after its delay. It clears the key listener's handled flag, so onKey
 * stops scheduling dismissals until handleKey sets the flag again, then calls the dialog's
 * dismissListener.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

/**
 * フラグを戻して非表示リスナーを呼ぶ
 *
 */
class DismissRunnable implements Runnable {

    final DelayedDismiss delayedDismiss;

    DismissRunnable(DelayedDismiss delayedDismiss) {
        this.delayedDismiss = delayedDismiss;
    }

    /**
     * 指定されたルーチンを実行する
     *
     */
    @Override
    public void run() {
        delayedDismiss.keyListener.handled = false;
        delayedDismiss.keyListener.editDialog.dismissListener.onTutorialDismissed();
    }
}
