package com.beldarix.progress.network.login;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface LoginRequest {

    @GET("/user/login")
    LoginResponse login(@Query("User[email]") String mail,
                        @Query("User[password]") String password);

    @GET("/user/login")
    void login(@Query("User[email]") String mail,
               @Query("User[password]") String password,
               Callback<LoginResponse> callback);

    @POST("/user/login")
    void login(@Body Map<String, String> params,
               Callback<LoginResponse> callback);
}
