/*
 * Holds the url field of the reply to UserImageApi's upload; it is null if the key is absent.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadResponse {
    @Expose @SerializedName("url") private String url;

    public String getUrl() {
        return url;
    }
}
