/*
 * Turns key events on the tag dialog into edits. Enter with no tag editor open trims the URL field
 * and ends URL editing, Enter in the tag editor adds, checks or discards the typed tag, and Delete
 * in an empty editor removes the last chip. When an editing session ends, handleKey sets the
 * handled flag; onKey then starts a DelayedDismiss thread if the dialog has a dismiss listener,
 * and DismissRunnable clears the flag after the delay.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.selnonor.coelacanth.dialog.R;
import jp.co.selnonor.coelacanth.dialog.TagItem;

/**
 * ダイアログ用の KeyIvent
 *
 */
class TagKeyListener implements DialogInterface.OnKeyListener {

    // 親ダイアログ
    final TagEditDialog editDialog;

    // 非表示リスナーを呼ぶかどうかのフラグ
    boolean handled = false;

    /**
     * コンストラクタ
     *
     * @param editDialog 親ダイアログ
     */
    TagKeyListener(TagEditDialog editDialog) {

        this.editDialog = editDialog;
    }

    /**
     *
     * キーを処理する
     *
     * @param keyCode キーコード
     * @param event イベント
     * @return 処理済みの場合は true
     */
    public boolean handleKey(int keyCode, KeyEvent event) {

        // Enter is acted on at key-up. With no tag editor in tagArea, the key is treated as coming
        // from the URL field.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

            EditText tagEdit = (EditText)editDialog.tagArea.findViewById(R.id.TagEditText);

            if (tagEdit == null) {

                // URL編集欄の前後の空白文字列を除去
                EditTextEx urlEdit = (EditTextEx)editDialog.dialogView.findViewById(R.id.UrlEditText);

                SpannableStringBuilder text = (SpannableStringBuilder)urlEdit.getText();

                if (text != null) {

                    // Writes back the trimmed text, so " abc " becomes "abc".
                    urlEdit.setText(text.toString().trim());
                }

                View lineView = editDialog.dialogView.findViewById(R.id.line_view);
                lineView.requestFocus();

                LinearLayout tagView = (LinearLayout)editDialog.dialogView.findViewById(R.id.tag_view);
                tagView.setVisibility(View.VISIBLE);

                editDialog.setButtonsVisibility(View.VISIBLE);

                editDialog.hideKeyboard();

                // Ending URL editing counts as handled, so onKey schedules the dismiss callback.
                handled = true;

                return true;
            }
            else {

                // タグアイテムを生成
                TagItem tag = new TagItem();
                // Only the key is set on the new TagItem; setUserTagChecked and containsItemTag
                // compare on the key.
                tag.setKey(tagEdit.getText().toString());

                if (tagEdit.getText().toString().length() == 0) {

                    editDialog.setButtonsVisibility(View.VISIBLE);
                    LinearLayout urlView = (LinearLayout)editDialog.dialogView.findViewById(R.id.url_view);

                    // A missing url_view is taken as the edit layout, so only the keyboard and the
                    // editor row are closed.
                    if (urlView == null) { // タグモードの場合

                        editDialog.hideKeyboard();
                        editDialog.removeTagEditor();

                        handled = true;

                        return true;
                    }
                    else { // URL追加モードの場合

                        View lineView = editDialog.dialogView.findViewById(R.id.line_view);
                        lineView.requestFocus();
                        urlView.setVisibility(View.VISIBLE);
                        editDialog.hideKeyboard();
                        editDialog.removeTagEditor();

                        handled = true;

                        return true;
                    }
                // 既に同じタグが存在している時.<p>
                // If the same tag already exists.<p>
                }
                else if (editDialog.containsItemTag(tagEdit.getText().toString())) {

                    // 入力の内容を削除.<p>
                    // Delete the contents of the input.<p>
                    editDialog.getClass();
                    tagEdit.getText().clear();

                    return true;
                }
                else if (editDialog.containsUserTag(tagEdit.getText().toString())) {

                    // ユーザータグのチェックを入れる.<p>
                    // Put a user tag check.<p>
                    editDialog.setUserTagChecked(tag, true);

                    return true;
                }

                // TagEditTextがカーソルなのでタグリストの最後に追加される.<p>
                // Because it is added to the end of the tag list TagEditText is the cursor.<p>
                editDialog.removeTagEditor();

                // タグを追加.<p>
                // To add tags.<p>
                editDialog.addItemTag(tag);

                // テキスト入力の準備をする
                editDialog.showTagEditor();
            }
        }

        // バックスペースで最後のタグを削除.<p>
        // Delete the last tag in the back space.<p>
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {

            EditText tagEdit = (EditText)editDialog.tagArea.findViewById(R.id.TagEditText);

            if (tagEdit == null) { // 編集中のタグが存在しない時

                return false;
            }

            // A non-empty editor falls through to return false, so the EditText deletes a
            // character itself.
            if (tagEdit.getText().toString().length() == 0) { // 編集中のタグが空の場合

                int childCount = editDialog.tagArea.getChildCount();

                // A single child means tagArea holds only the editor row and has no chip to
                // delete, but the key is still consumed.
                if (childCount == 1) { // タグが存在しない時

                    return true;
                }

                // With the editor row last, the row before it holds the last chip. For children
                // [row with A, B][editor row], childCount is 2, so row 0 is read and its last
                // child, B, is removed.
                LinearLayout lastLayout = (LinearLayout)editDialog.tagArea.getChildAt(childCount - 2);

                // 一番後ろのタグレイアウトを取得
                ItemTagLayout lastItemTag = (ItemTagLayout)lastLayout.getChildAt(lastLayout.getChildCount() - 1);
                // Unchecking first may fire that user row's listener, which also asks tagArea to
                // remove the tag.
                editDialog.setUserTagChecked(lastItemTag.getTag(), false);

                // 一番後ろのタグレイアウトをタグ追加領域から削除.<p>
                // Delete the tag layout back in the tag addition region.<p>
                editDialog.tagArea.removeTag(lastItemTag.getTag());

                return true;
            }
        }

        // Reached after a new tag is added on Enter, for Delete in a non-empty editor and for all
        // other keys, so the event keeps its default handling.
        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // handleKey runs first, so the flag reflects this event before the check below.
        boolean result = handleKey(keyCode, event);

        // handled is cleared only by DismissRunnable after the delay; until then, every key event
        // passing here starts its own DelayedDismiss thread.
        if (editDialog.dismissListener != null && handled) {

            // 一定時間待ってから非表示リスナーを呼ぶ
            Handler handler = new Handler();
            // The Handler above belongs to the thread delivering the key event, so DismissRunnable
            // runs on that thread after the sleep.
            final Thread thread = new Thread(new DelayedDismiss(this, handler));

            thread.start();
        }

        return result;
    }
}
