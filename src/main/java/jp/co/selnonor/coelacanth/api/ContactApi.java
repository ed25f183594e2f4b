/*
 * Declares a Retrofit POST that sends a CommentRequest as JSON to /contacts/ and parses the reply
 * as a UserResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ContactApi {
    @Headers("Content-Type: application/json")
    @POST("/contacts/")
    Call<UserResponse> postContact(@Body CommentRequest request);
}
