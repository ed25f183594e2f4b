/*
 * Parses the items array and the result flag that the item endpoints share. items defaults to an
 * empty list, while result stays null when its key is missing.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemsResponse {
    @Expose @SerializedName("items") private List<Item> items = new ArrayList<>();
    @Expose @SerializedName("result") private Boolean result;

    public List<Item> getItems() {
        return items;
    }

    public Boolean getResult() {
        return result;
    }
}
