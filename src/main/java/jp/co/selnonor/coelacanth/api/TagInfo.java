/*
 * Describes one tag as parsed from JSON: a numeric id, a name, a count and, optionally, the items
 * under that tag. The boxed Integer fields are null when their keys are absent. items defaults to
 * an empty list, so getItems does not return null in that case.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TagInfo {
    @Expose @SerializedName("tag_id") private Integer tagId;
    @Expose @SerializedName("tag_name") private String tagName;
    @Expose @SerializedName("count") private Integer count;
    @Expose @SerializedName("items") private List<Item> items = new ArrayList<>();

    public Integer getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public List<Item> getItems() {
        return items;
    }

    public Integer getCount() {
        return count;
    }

}
