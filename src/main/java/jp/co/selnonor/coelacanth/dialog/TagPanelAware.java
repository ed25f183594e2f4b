/*
 * Implementers receive a TagEditDialog instance through attachPanel.
 */
package jp.co.selnonor.coelacanth.dialog;

import jp.co.selnonor.coelacanth.dialog.ui.TagEditDialog;

public interface TagPanelAware {
  public void attachPanel(TagEditDialog panel);
}
