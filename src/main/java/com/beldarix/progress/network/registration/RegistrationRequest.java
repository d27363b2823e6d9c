/*
 * Declares the Retrofit call that signs up with a username, email and password as a form-encoded
 * POST, decoding the reply as the LoginResponse type from the login package.
 */
package com.beldarix.progress.network.registration;

import com.beldarix.progress.network.login.LoginResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Unlike the other requests here, this one uses POST rather than GET.
 */
public interface RegistrationRequest {

    // the password goes in the form body, never in the address
    @FormUrlEncoded
    @POST("/user/signup")
    void register(
                  @Field("User[username]") String username,
                  @Field("User[email]") String login,
                  @Field("User[password]") String password,
                  Callback<LoginResponse> callback);
}
