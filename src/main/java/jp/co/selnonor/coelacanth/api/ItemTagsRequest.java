/*
 * Request body for TagCreateApi that pairs one item_id with tag names. setTagsName replaces the
 * initial empty list with the caller's own list object instead of copying it.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemTagsRequest {
    @Expose @SerializedName("item_id") private String itemId;
    @Expose @SerializedName("tags_name") private List<String> tagsName = new ArrayList<>();

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTagsName(List<String> tagsName) {
        this.tagsName = tagsName;
    }
}
