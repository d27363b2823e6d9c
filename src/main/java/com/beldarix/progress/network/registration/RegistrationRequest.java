package com.beldarix.progress.network.registration;

import com.beldarix.progress.network.login.LoginResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RegistrationRequest {

    @GET("/user/signup")
    void register(
                  @Query("User[username]") String username,
                  @Query("User[email]") String login,
                  @Query("User[password]") String password,
                  Callback<LoginResponse> callback);
}
