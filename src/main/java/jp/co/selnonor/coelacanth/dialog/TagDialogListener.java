package jp.co.selnonor.coelacanth.dialog;

import java.util.List;

/**
 * Receives the changed tag lists together with the URL, or a reset.
 */
public interface TagDialogListener {

  void onTagsChanged(List<TagItem> userTags, List<TagItem> otherTags, String url);

  void onReset();
}
