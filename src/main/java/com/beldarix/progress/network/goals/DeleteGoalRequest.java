/*
 * Retrofit interface that asks the server, asynchronously, to delete the goal with the given id,
 * sending the user's id and password hash with it.
 */
package com.beldarix.progress.network.goals;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DeleteGoalRequest {

    @GET("/goal/deleteGoal")
    void delete(@Query("id") long id, @Query("my_id") long myId,
                @Query("password_hash") String passwordHash,
                Callback<DeleteGoalResponse> callback);
}
