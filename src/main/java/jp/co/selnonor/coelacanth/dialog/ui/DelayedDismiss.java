/*
 * Runs on a background thread started by TagKeyListener.onKey. It sleeps for the sleep_time
 * integer resource in milliseconds, then posts a DismissRunnable to the given Handler so the
 * dismiss callback runs on that handler's thread.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

import android.os.Handler;

import jp.co.selnonor.coelacanth.dialog.R;

/**
 * 一定時間待ってから非表示リスナーの呼び出しをハンドラに渡す
 *
 */
class DelayedDismiss implements Runnable {

    final TagKeyListener keyListener;
    final Handler handler;

    /**
     * コンストラクタ
     *
     * @param keyListener タグのキーイベントリスナ
     * @param handler ハンドラ
     */
    DelayedDismiss(TagKeyListener keyListener, Handler handler) {

        this.keyListener = keyListener;
        this.handler = handler;
    }

    /**
     * スレッド実装
     *
     */
    @Override
    public void run() {

        try {

            // An interrupt only ends the wait early; the post below still happens.
            Thread.sleep(keyListener.editDialog.getResources().getInteger(R.integer.sleep_time));
        }
        catch (InterruptedException e) {}

        handler.post(new DismissRunnable(this));
    }
}
