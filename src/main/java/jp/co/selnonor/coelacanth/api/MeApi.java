/*
 * Declares a GET of /me/ with no parameters, parsed into a UserResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MeApi {
    @GET("/me/")
    Call<UserResponse> getMe();
}
