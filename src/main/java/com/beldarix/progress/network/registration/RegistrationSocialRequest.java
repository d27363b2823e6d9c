/*
 * Declares the Retrofit call that signs in or registers through a social provider, passing its
 * name, token, token secret and email; the reply arrives asynchronously.
 */
package com.beldarix.progress.network.registration;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RegistrationSocialRequest {

    @GET("/user/socialLogin")
    void register(@Query("provider") String provider,
                  @Query("access_token") String accessToken,
                  @Query("access_token_secret") String accessTokenSecret,
                  @Query("email") String email,
                  Callback<RegistrationSocialResponse> callback);
}
