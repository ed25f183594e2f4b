/*
 * Builds a tag-editing AlertDialog inside a DialogFragment. Setters store titles, button texts,
 * tag lists, listeners and the add or edit mode, and onCreateDialog reads them while it inflates
 * the add or edit layout. Selected tags appear as clickable chips in tagArea and user tags as
 * checkbox rows in userTagLayout; setUserTagChecked and each checkbox's change listener keep the
 * two in step. showTagEditor appends an inline editor row to tagArea for typing new tags, and
 * TagKeyListener turns Enter and Delete keys into adds and removals through the package-private
 * methods here. The positive button passes the collected chips and, in add mode, the URL to
 * confirmListener.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.selnonor.coelacanth.dialog.EditTextCallback;
import jp.co.selnonor.coelacanth.dialog.R;
import jp.co.selnonor.coelacanth.dialog.TagDialogListener;
import jp.co.selnonor.coelacanth.dialog.TagItem;
import jp.co.selnonor.coelacanth.dialog.TagPanelAware;
import jp.co.selnonor.coelacanth.dialog.TutorialCallback;

public class TagEditDialog extends DialogFragment {

    // 定数
    private final int positiveButtonId = DialogInterface.BUTTON_POSITIVE;
    private final int negativeButtonId = DialogInterface.BUTTON_NEGATIVE;

    /**
     * Used when setTitle was never called; addMode picks between the two.
     */
    private final String defaultAddTitle = "Item add";
    private final String defaultEditTitle = "Item edit";

    // メンバ変数
    private String title = null;
    private String subDescription = null;
    /**
     * Holds the rows of chips and the editor row. It is package-private so TagKeyListener can
     * search and change it, and it is only assigned in onCreateDialog, so every method using it
     * assumes the dialog has been built.
     */
    ItemTagAreaLayout tagArea = null;
    private LinearLayout userTagLayout = null;
    /**
     * Chips added when the dialog is built. Null makes the dialog open with the editor instead.
     */
    private List<TagItem> selectedTags = null;
    private List<TagItem> userTags = null;
    /**
     * Created in onCreateDialog; showTagEditor uses its window and setButtonsVisibility uses its
     * buttons.
     */
    private AlertDialog dialog = null;

    /**
     * True selects the add layout with a URL field, false the edit layout. It is read in
     * onCreateDialog, so it must be set before the dialog is created.
     */
    private boolean addMode = false;
    private TagDialogListener confirmListener = null;
    private TagPanelAware showListener = null;
    /**
     * Package-private so TagKeyListener and DismissRunnable can call it. While null, onKey
     * schedules no delayed call.
     */
    TutorialCallback dismissListener = null;
    /**
     * When non-null, onCreateDialog uses it as the neutral button's action.
     */
    private DialogInterface.OnClickListener deleteListener = null;

    /**
     * Root of the inflated layout. TagKeyListener reaches the URL field, line_view, tag_view and
     * url_view through it.
     */
    View dialogView = null;

    // カスタマイズ・パラメーター
    private String urlText = null;
    private String urlHint = null;
    private String tagHint = null;
    /**
     * A colour of 0 leaves the drawable's or text view's own colour unchanged, because each colour
     * is applied only when non-zero.
     */
    private int tagColor = 0;
    private int tagTextColor = 0;
    private int tagCloseColor = 0;
    private int userTagTextColor = 0;
    private String positiveText = "OK";
    private String negativeText = "CANCEL";
    private String deleteText = "ITEM DELETE";
    private Animation animation = null;

    /**
     * ItemTagを追加する.
     *
     * @param tag ItemTagオブジェクト
     */
    void addItemTag(TagItem tag) {

        // Create a layout of tag.<p>
        // タグのレイアウトを作成.<p>
        final ItemTagLayout tagLayout = (ItemTagLayout)LayoutInflater.from(getActivity()).inflate(R.layout.item_tag, null);

        // ベースとなる角丸ドローアブルを取得
        GradientDrawable shapeDrawable = (GradientDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.tag, null);

        if (tagColor != 0) {

            // 角丸ドローアブルに色を設定
            shapeDrawable.setColor(tagColor);
        }

        // タグのレイアウトの背景にカスタマイズした角丸ドローアブルを設定
        tagLayout.setBackground(shapeDrawable);

        // Create a textbox of tag<p>
        // タグのテキストボックスを作成<p>
        TextView text = (TextView)tagLayout.findViewById(R.id.itemTagText);

        // テキストを設定
        text.setText(tag.getKey());

        if (tagTextColor != 0) {

            text.setTextColor(tagTextColor);
        }

        // Create a text (x) for closing the tag<p>
        // タグを閉じるテキスト（ｘ）を作成<p>
        TextView closeText = (TextView)tagLayout.findViewById(R.id.itemTagCloseText);

        if (tagCloseColor != 0) {

            closeText.setTextColor(tagCloseColor);
        }

        // The TagItem is stored on the view so the click handler, collectTags and TagKeyListener
        // can read it back with getTag.
        tagLayout.setTag(tag);
        tagLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // Removes the clicked chip, then unchecks the matching user row. If that box
                    // was checked, the change fires its listener from addUserTags, which also asks
                    // tagArea to remove the tag.
                    tagArea.removeTag(tagLayout.getTag());
                    setUserTagChecked(tagLayout.getTag(), false);
                }
            });

        // Checks the user row whose key matches. If that box was unchecked, the change fires its
        // listener from addUserTags.
        setUserTagChecked(tag, true);

        tagArea.addTag(tagLayout);

        // Removing the open editor row and re-adding it through showTagEditor appends it again
        // after the new chip. TagKeyListener's Delete handling counts on the editor row being
        // tagArea's last child.
        if (hasTagEditor()) {
            removeTagEditor();
            showTagEditor();
        }
    }

    /**
     * 指定したItemTagの名前と一致するユーザータグのチェック状態（isSelectedにtrueを指定で選択状態）を切り替える
     *
     * @param tag ItemTag
     * @param isSelected ユーザータグのチェック状態
     */
    void setUserTagChecked(TagItem tag, boolean isSelected) {

        // Rows are matched by key, taking child 0 of each row as the name view and child 1 as the
        // checkbox. Only the first match is changed, and setChecked fires the row's listener only
        // when the state actually changes.
        for (int index = 0; index < userTagLayout.getChildCount(); index++) {

            LinearLayout tagLayout = (LinearLayout)userTagLayout.getChildAt(index);
            TagTextView userTagText = (TagTextView)tagLayout.getChildAt(0);

            if (userTagText.getTag().getKey().equals(tag.getKey())) {

                CheckBox checkBox = (CheckBox)tagLayout.getChildAt(1);
                checkBox.setChecked(isSelected);
                break;
            }
        }
    }

    /**
     * タグエディタが表示されているかどうかを返す.<p>
     *
     */
    private boolean hasTagEditor() {

        // The editor is detected by searching tagArea for the TagEditText id, so at most one such
        // row is expected.
        if (tagArea.findViewById(R.id.TagEditText) != null) {

            return true;
        }
        else {

            return false;
        }
    }

    /**
     * タグエディタを非表示にする
     *
     */
    final void removeTagEditor() {

        EditText tagEditText = (EditText)tagArea.findViewById(R.id.TagEditText);

        if (tagEditText != null) {
            // The EditText sits inside the horizontal row built by showTagEditor, so its whole
            // parent row is removed.
            tagArea.removeView((View)tagEditText.getParent());
        }
    }

    /**
     * キーボードを非表示にする
     *
     */
    final void hideKeyboard() {

        EditText tagEditText = (EditText)tagArea.findViewById(R.id.TagEditText);

        // With no tag editor open, the URL field supplies the window token. If neither field is
        // found, nothing is done.
        if (tagEditText == null) {

            tagEditText = (EditText)dialogView.findViewById(R.id.UrlEditText);

            if (tagEditText == null) {

                return;
            }
        }

        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard even though showTagEditor shows it with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(tagEditText.getWindowToken(), 0);
    }

    /**
     * 選択済みタグを追加する.<p>
     * 選択済みタグリストがnullの時は、直接編集モードとなるようにタグエディタを表示する.<p>
     *
     */
    private void addSelectedTags() {

        // A null list opens the editor at once. An empty list adds no chips and leaves the editor
        // closed.
        if (selectedTags == null) {

            // Call the cursor display please<p>
            // リストの選択された項目が無い時は直接編集モードとなるようにカーソルの表示を呼び出してください
            showTagEditor();
        }
        else {

            // ループを使用してタグを貼る.<p>
            // Use a loop to attach the tags.<p>
            for (TagItem tag : selectedTags) {

                // Each addItemTag also tries to check a user row, but this runs before addUserTags
                // in onCreateDialog, so userTagLayout is still empty and no checkbox changes.
                addItemTag(tag);
            }
        }
    }

    /**
     * ユーザータグの一覧を追加する
     *
     */
    private void addUserTags() {

        // A null list leaves userTagLayout empty.
        if (userTags == null) {

            return;
        }

        for (TagItem tag : userTags) {

            // タグのレイアウトを作成<br>
            LinearLayout tagLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.user_tag, null);

            TagTextView tagText = (TagTextView)tagLayout.findViewById(R.id.user_tag_name);
            tagText.setText(tag.getKey());
            // The TagItem kept on the name view lets setUserTagChecked, containsUserTag and the
            // checkbox listener match rows by key.
            tagText.setTag(tag);

            if (userTagTextColor != 0) {

                tagText.setTextColor(userTagTextColor);
            }

            CheckBox checkBox = (CheckBox)tagLayout.findViewById(R.id.user_tag_CheckBox);
            // The initial state is set before the listener is attached, so pre-selected rows do
            // not fire it and add a second chip for tags already placed by addSelectedTags.
            checkBox.setChecked(isSelected(tag));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // The row is found through the checkbox's parent, so one handler shape serves
                    // whichever row fired.
                    LinearLayout parent = (LinearLayout)compoundButton.getParent();
                    TagTextView tagText = (TagTextView)parent.findViewById(R.id.user_tag_name);

                    if (isChecked) {

                        // Checking adds the user tag as a chip; unchecking removes it from tagArea
                        // by its TagItem.
                        addItemTag(tagText.getTag());
                    }
                    else {

                        tagArea.removeTag(tagText.getTag());
                    }

                    tagArea.invalidate();
                }
            });

            // タグ表示を枠に貼り付け
            userTagLayout.addView(tagLayout);
        }
    }

    /**
     * userTagに指定されたタグが選択済みかどうかを返す.
     *
     * @param userTag タグ
     * @return 選択済みの場合は true、未選択の場合は false
     */
    private boolean isSelected(TagItem userTag) {

        // Matches on getName, while setUserTagChecked and containsUserTag match on getKey. A null
        // selectedTags means nothing counts as selected.
        if (selectedTags != null) {

            for (TagItem tag : selectedTags) {

                if (userTag.getName().equals(tag.getName())) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 各ボタンの表示・非表示を設定する
     *
     */
    void setButtonsVisibility(int visibility) {

        // Hides the buttons while an editor field has focus and shows them again when editing
        // ends. It relies on the AlertDialog's buttons already existing.
        dialog.getButton(positiveButtonId).setVisibility(visibility);
        dialog.getButton(negativeButtonId).setVisibility(visibility);
        // The neutral button has a text and an action only when a delete listener was set.
        if (deleteListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(visibility);
        }
    }

    /**
     * 既に同じkeyのタグが存在するかを返す.<br>
     *
     * @param key 確認するタグ名
     * @return 存在する場合は true、しない場合は false
     */
    boolean containsItemTag(String key) {

        boolean found = false;

        // タグを一つずつループ.<p>
        // Loop through the tags one by one.<p>
        for (int index1 = 0; index1 < tagArea.getChildCount(); index1++) {

            // Each child of tagArea is a row. Only ItemTagLayout children are chips, so the editor
            // row and other views are skipped.
            LinearLayout layout = (LinearLayout)tagArea.getChildAt(index1);

            for (int index2 = 0; index2 < layout.getChildCount(); ++index2) {

                View view = layout.getChildAt(index2);

                if (!(view instanceof ItemTagLayout)) {

                    continue;
                }

                ItemTagLayout tagLayout = (ItemTagLayout)layout.getChildAt(index2);
                // Takes the chip's first child as its text view and compares its displayed text
                // with key.
                TextView itemTagText = (TextView)tagLayout.getChildAt(0);

                // 同じタグが存在する時.<p>
                // When the same tag exists.<p>
                if (itemTagText.getText().equals(key)) {

                    found = true;
                    // break leaves only the inner loop. The outer loop keeps scanning, but found
                    // stays true.
                    break;
                }
            }
        }

        return found;
    }

    /**
     * 既に同じnameのユーザータグが存在するかを返す.<br>
     *
     * @param name 確認するタグ名
     * @return 存在する場合は true、しない場合は false
     */
    boolean containsUserTag(String name) {

        // Compares key against every user row, whether or not its box is checked.
        int count = userTagLayout.getChildCount();

        for (int index = 0; index < count; index++) {

            LinearLayout tagLayout = (LinearLayout)userTagLayout.getChildAt(index);
            TagTextView userTagText = (TagTextView)tagLayout.getChildAt(0);

            if (userTagText.getTag().getKey().equals(name)) {

                return true;
            }
        }

        return false;
    }

    /**
     * タグエリアからタグを収集する
     *
     * @param excludeUserTag ユーザータグの選択状態を結果に加えない場合はtrue
     * @return 収集したタグのリスト
     */
    private List<TagItem> collectTags(boolean excludeUserTag) {

        // This local list shadows the field and only gathers chips currently in tagArea.
        List<TagItem> userTags = new ArrayList<>(); // ユーザータグ一覧
        List<TagItem> otherTags = new ArrayList<>(); // 他のタグ一覧

        int lineCount = tagArea.getChildCount();

        for (int i = 0; i < lineCount; ++i){

            LinearLayout tagLayout = (LinearLayout)tagArea.getChildAt(i);

            for (int i1 = 0; i1 < tagLayout.getChildCount(); i1++) {

                View view = tagLayout.getChildAt(i1);

                if (!(view instanceof ItemTagLayout)) {
                    continue;
                }

                ItemTagLayout tagItem = (ItemTagLayout)tagLayout.getChildAt(i1);

                // Chips are split by whether their TagItem's getName() is null: null names go to
                // otherTags, all others to userTags.
                if (tagItem.getTag().getName() == null) {

                    otherTags.add(tagItem.getTag());
                }
                else {

                    userTags.add(tagItem.getTag());
                }
            }
        }

        // true returns the null-name chips and false the named ones; the positive button calls it
        // once for each.
        return excludeUserTag ? otherTags : userTags;
    }

    /**
     * 確定・中止ボタン以外のボタンが押下された時のリスナーを設定
     *
     * @param deleteListener リスナー
     */
    public void setDeleteListener(DialogInterface.OnClickListener deleteListener) {
        // Must be set before onCreateDialog runs for the neutral button to be added.
        this.deleteListener = deleteListener;
    }

    /**
     * タグの初期選択リストを設定.<p>
     *
     * <p>
     * ダイアログ表示時にリストの選択項目も追加して下さい。なので追加が無い時は表示からタイピング出来ます。<p>
     *
     * @param tags タグのリスト
     */
    public void setSelectedTags(List<TagItem> tags) {
        // Read by addSelectedTags and isSelected while the dialog is built, so a later call does
        // not change an open dialog.
        this.selectedTags = tags;
    }

    /**
     * 確定リスナーを設定.<p>
     *
     * @param confirmListener リスナー.<p>
     */
    public void setConfirmListener(TagDialogListener confirmListener) {
        // Must be set before either main button is pressed, since both handlers call it without a
        // null check.
        this.confirmListener = confirmListener;
    }

    /**
     * ダイアログ表示リスナーを設定.<p>
     *
     * @param listener ダイアログ表示リスナー
     */
    public void setShowListener(TagPanelAware listener) {
        // When set before the dialog is built, onCreateDialog registers a show listener that
        // passes this fragment to it after a delay.
        this.showListener = listener;
    }

    /**
     * ダイアログ非表示リスナーを設定.<p>
     *
     * @param listener ダイアログ非表示リスナー
     */
    public void setDismissListener(TutorialCallback listener) {
        // TagKeyListener reads this on every key event, so it takes effect even if set after the
        // dialog is built.
        this.dismissListener = listener;
    }

    /**
     * タグ編集カーソルを表示する.<p>
     *
     * <p>
     * Start editing mode by displaying the tag edit cursor.<p>
     * <p>
     * タグ編集カーソルを表示して編集モードを開始します。<p>
     *
     */
    public void showTagEditor() {

        // Keeps at most one editor row: a call while it is present does nothing.
        if (hasTagEditor()) {

            return;
        }

        // カーソルのレイアウトを作成
        final EditTextEx edit = (EditTextEx) LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_edit_text, null);

        // Focusing the editor hides the URL block, when the layout has one, and hides the buttons.
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {

                    LinearLayout urlView = (LinearLayout)dialog.findViewById(R.id.url_view);

                    if (urlView != null) {

                        urlView.setVisibility(View.GONE);
                    }

                    setButtonsVisibility(View.GONE);
                }
            }
        });

        // 前キーイベント用リスナーを設定
        edit.setEditTextCallback(new EditTextCallback() {

            @Override
            public void onEditTextBack() {

                // Restores the URL block only in add mode. The lookup result is used without a
                // null check, so the add layout must contain url_view.
                if (addMode) {
                    LinearLayout urlView = (LinearLayout)dialog.findViewById(R.id.url_view);
                    urlView.setVisibility(View.VISIBLE);
                }

                setButtonsVisibility(View.VISIBLE);

                // Focus moves to line_view before the editor row is removed.
                View lineView = dialogView.findViewById(R.id.line_view);
                lineView.requestFocus();

                removeTagEditor();
            }
        });

        if (tagHint != null) {

            edit.setHint(tagHint);
        }

        edit.setFocusable(true);

        edit.requestFocus();
        edit.setGravity(Gravity.CENTER_VERTICAL);

        // Wrapping the editor in its own horizontal row lets removeTagEditor drop it by its
        // parent, and lets TagKeyListener treat it as tagArea's last child.
        LinearLayout tagLayout = new LinearLayout(getContext());
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);
        tagLayout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tagArea.addView(tagLayout);

        // キーボードを表示.<p>
        // Show keyboard.<p>
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // ウィンドウがソフトキーボードの入力を受け付けるようにフラグを解除
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Displaying a soft keyboard<p>
        // また、ソフトキーボードを表示.<p>
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Together with SOFT_INPUT_STATE_ALWAYS_VISIBLE, SHOW_FORCED keeps the keyboard up for the
        // new editor.
        inputMethodManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Looks up url_view on each call and returns null where the layout has none. dialogView must
     * already have been inflated by onCreateDialog.
     */
    public View getUrlView() {

        return dialogView.findViewById(R.id.url_view);
    }

    /**
     * Same lookup for item_tag, with the same requirement that onCreateDialog has run.
     */
    public View getItemTagView() {

        return dialogView.findViewById(R.id.item_tag);
    }

    /**
     * URL入力欄の初期入力値を設定する
     *
     * @param text 入力欄に設定する文字列
     */
    public void setUrlText(String text) {

        urlText = text;
    }

    /**
     * ユーザータグのリストを設定する
     *
     * @param userTags ユーザータグのリスト
     */
    public void setUserTags(List<TagItem> userTags) {

        this.userTags = userTags;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        // addMode alone decides which layout is inflated.
        dialogView = layoutInflater.inflate(addMode ? R.layout.add_tag_dialog : R.layout.edit_tag_dialog, null);

        // ダイアログの中身の要素を取得しておく.<p>
        // Get element of inside of the dialog in advance.<p>
        tagArea = (ItemTagAreaLayout)dialogView.findViewById(R.id.item_tag_layout);
        userTagLayout = (LinearLayout)dialogView.findViewById(R.id.user_tag_layout);

        // タグの範囲をクリックするとタグの入力欄が表示される.<p>
        // When you click the range of the tag tag input field is displayed.<p>
        tagArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTagEditor();
            }
        });

        if (addMode) {

            // 前キーイベント用リスナーを設定
            EditTextEx edit = (EditTextEx)dialogView.findViewById(R.id.UrlEditText);
            // Back from the URL field shows the tag section and buttons again, which its focus
            // listener further down had hidden, and closes any open tag editor.
            edit.setEditTextCallback(new EditTextCallback() {

                @Override
                public void onEditTextBack() {

                    LinearLayout tag_view = (LinearLayout)dialogView.findViewById(R.id.tag_view);
                    tag_view.setVisibility(View.VISIBLE);

                    setButtonsVisibility(View.VISIBLE);

                    View lineView = dialogView.findViewById(R.id.line_view);
                    lineView.requestFocus();

                    removeTagEditor();
                }
            });

            if (urlText != null) {

                edit.setText(urlText);
            }

            if (urlHint != null) {

                edit.setHint(urlHint);
            }
        }

        TextView title_TextView = (TextView)dialogView.findViewById(R.id.title_TextView);

        // Falls back to defaultAddTitle or defaultEditTitle depending on the mode.
        if (title == null) {

            title_TextView.setText(addMode ? defaultAddTitle : defaultEditTitle);
        }
        else {

            title_TextView.setText(title);
        }

        if (subDescription != null) {

            TextView sub_desc_TextView = (TextView)dialogView.findViewById(R.id.sub_desc_TextView);
            sub_desc_TextView.setText(subDescription);
        }

        builder.setView(dialogView).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // キーボードを非表示にする
                hideKeyboard();

                // url is passed as null in edit mode.
                String url = null;

                if (addMode) { // 追加モードの場合

                    // URL入力欄の取得
                    EditText edit = (EditText)dialogView.findViewById(R.id.UrlEditText);
                    url = edit.getText().toString();
                }

                // 収集したタグを渡して確定処理
                confirmListener.onTagsChanged(collectTags(false), collectTags(true), url);
                dismiss();
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // キーボードを非表示にする
                hideKeyboard();

                // Cancel reports onReset and passes no tag data.
                confirmListener.onReset();
                dismiss();
            }
        });

        if (deleteListener != null) {

            builder.setNeutralButton(deleteText, deleteListener);
        }

        // The dialog must exist before addSelectedTags runs, because a null selectedTags opens the
        // editor, and showTagEditor uses this dialog's window.
        dialog = builder.create();
        // Drops the platform title area; the layout shows the title in title_TextView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // タグを追加する.<p>
        // Add a tag.<p>
        addSelectedTags();

        // ユーザータグを追加
        addUserTags();

        // DialogのKeyIventの設定.<p>
        dialog.setOnKeyListener(new TagKeyListener(this));

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (addMode) {

            EditText editText = (EditText)dialogView.findViewById(R.id.UrlEditText);
            // In add mode, focusing the URL field hides the tag section and buttons. The back
            // callback above, or Enter in TagKeyListener, shows them again.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (hasFocus) {

                        LinearLayout tagView = (LinearLayout)dialogView.findViewById(R.id.tag_view);
                        tagView.setVisibility(View.GONE);

                        setButtonsVisibility(View.GONE);
                    }
                }
            });
        }

        if (showListener != null) {

            // 表示後、一定時間待ってから表示リスナーを呼ぶ
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    // The Handler is created inside onShow, on the thread that delivers the show
                    // event, so attachPanel runs there rather than on the sleeping thread.
                    final Handler handler = new Handler();

                    final Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Waits for the sleep_time integer resource in milliseconds; an
                                // interrupt only ends the wait early.
                                Thread.sleep(getResources().getInteger(R.integer.sleep_time));
                            } catch (InterruptedException e) { }

                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    showListener.attachPanel(TagEditDialog.this);
                                }
                            });
                        }
                    });

                    thread.start();
                }
            });
        }

         return dialog;
    }

    /**
     * タイトル変更<p>
     *
     * @param title タイトル
     */
    public void setTitle(String title) {

        // Read in onCreateDialog; null keeps the mode's default title.
        this.title = title;
    }

    /**
     * サブタイトル変更<p>
     *
     * @param subDescription サブタイトル
     */
    public void setSubDescription(String subDescription) {

        // Applied only when non-null; otherwise sub_desc_TextView keeps the text from its layout.
        this.subDescription = subDescription;
    }

    /**
     *
     * 肯定ボタンのテキスト変更<p>
     *
     * @param text テキスト.<p>
     * Text.<p>
     */
    public void setPositiveText(String text) {

        // Button texts are read when the dialog is built, so later changes do not affect a dialog
        // already shown.
        positiveText = text;
    }

    /**
     * 否定ボタンのテキスト変更<p>
     *
     * @param text テキスト.<p>
     * Text.<p>
     */
    public void setNegativeText(String text) {

        negativeText = text;
    }

    /**
     * 中立ボタンのテキスト変更<p>
     *
     * @param text テキスト.<p>
     * Text.<p>
     */
    public void setDeleteText(String text) {

        deleteText = text;
    }

    /**
     * Hintの設定<p>
     *
     * @param urlHint ヒントの文字列
     */
    public void setUrlHint(String urlHint) {

        // Applied to the URL field only in add mode.
        this.urlHint = urlHint;
    }

    /**
     * タグ入力欄のHintの設定<p>
     *
     * @param tagHint ヒントの文字列
     */
    public void setTagHint(String tagHint) {

        // Applied to each editor row that showTagEditor creates.
        this.tagHint = tagHint;
    }

    /**
     * ダイアログのモード設定<p>
     * 追加モードならtrue<p>
     *
     * @param addMode trueの場合は追加モード、それ以外の場合は修正モード
     */
    public void setAddMode(boolean addMode) {

        this.addMode = addMode;
    }
}
