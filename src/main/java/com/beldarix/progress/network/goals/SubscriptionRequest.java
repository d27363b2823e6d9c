/*
 * Retrofit interface that adds or removes the user's subscription to a goal; both calls take the
 * same goal id and credentials, run asynchronously and get back only a status and a message.
 */
package com.beldarix.progress.network.goals;

import com.beldarix.progress.network.base.EmptyResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SubscriptionRequest {

    @GET("/goal/addSubscription")
    void add(@Query("goal_id") long goalId, @Query("my_id") long myId,
             @Query("password_hash") String passwordHash,
             Callback<EmptyResponse> callback);

    @GET("/goal/delSubscription")
    void delete(@Query("goal_id") long goalId, @Query("my_id") long myId,
             @Query("password_hash") String passwordHash,
             Callback<EmptyResponse> callback);
}
