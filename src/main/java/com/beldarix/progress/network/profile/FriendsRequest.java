/*
 * Declares two Retrofit calls that add or remove the user given by id as a friend of myId; both
 * are answered with an EmptyResponse through the callback.
 */
package com.beldarix.progress.network.profile;

import com.beldarix.progress.network.base.EmptyResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FriendsRequest {

    @GET("/user/addFriend")
    void add(@Query("id") long id,
             @Query("my_id") long myId,
             @Query("password_hash") String passwordHash,
             Callback<EmptyResponse> callback);

    @GET("/user/delFriend")
    void delete(@Query("id") long id,
                @Query("my_id") long myId,
                @Query("password_hash") String passwordHash,
                Callback<EmptyResponse> callback);
}
