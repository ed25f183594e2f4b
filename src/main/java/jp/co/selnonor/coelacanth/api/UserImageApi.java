/*
 * Declares a multipart POST to /user_image/ that sends a file part and a name part. The reply is
 * parsed as an UploadResponse, which carries a url.
 */
package jp.co.selnonor.coelacanth.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UserImageApi {
    @POST("/user_image/")
    @Multipart
    Call<UploadResponse> uploadUserImage(@Part MultipartBody.Part file, @Part("name") RequestBody name);
}
