/*
 * Three overloads post to the same login endpoint: a synchronous form post that returns the reply,
 * an asynchronous form post, and an asynchronous post whose body is a map.
 */
package com.beldarix.progress.network.login;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface LoginRequest {

    // the password goes in the form body, never in the address
    @FormUrlEncoded
    @POST("/user/login")
    LoginResponse login(@Field("User[email]") String mail,
                        @Field("User[password]") String password);

    @FormUrlEncoded
    @POST("/user/login")
    void login(@Field("User[email]") String mail,
               @Field("User[password]") String password,
               Callback<LoginResponse> callback);

    /**
     * Without FormUrlEncoded, the map is serialized by the configured converter as the request
     * body rather than sent as form fields.
     */
    @POST("/user/login")
    void login(@Body Map<String, String> params,
               Callback<LoginResponse> callback);
}
