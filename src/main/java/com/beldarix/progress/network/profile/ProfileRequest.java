/*
 * Declares two Retrofit calls on the same profile endpoint: profileOnly sends only the id, while
 * profileFull also sends the goals and goals_counts values and the caller's credentials.
 */
package com.beldarix.progress.network.profile;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ProfileRequest {

    @GET("/user/getProfile")
    void profileOnly(
            @Query("id") long id,
            Callback<ProfileResponse> callback);

    @GET("/user/getProfile")
    void profileFull(
            @Query("id") long id,
            @Query("goals") int goals,
            @Query("goals_counts") int goalsCounts,
            @Query("my_id") long myId,
            @Query("password_hash") String passwordHash,
            Callback<ProfileResponse> callback);
}
