/*
 * Retrofit interface that fetches one goal in full by id, asynchronously, with the user's id and
 * password hash.
 */
package com.beldarix.progress.network.goals;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FullGoalRequest {

    @GET("/goal/getGoal")
    void getGoal(@Query("id") long id, @Query("my_id") long myId,
                 @Query("password_hash") String passwordHash,
                 Callback<FullGoalResponse> callback);
}
