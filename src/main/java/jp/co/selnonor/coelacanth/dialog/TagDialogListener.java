package jp.co.selnonor.coelacanth.dialog;

import java.util.List;

/**
 * Receives the changed tag lists together with an image path, or a reset.
 */
public interface TagDialogListener {

  void onTagsChanged(List<TagItem> tagItem, List<TagItem> userTag, String imagePath);

  void onReset();
}
