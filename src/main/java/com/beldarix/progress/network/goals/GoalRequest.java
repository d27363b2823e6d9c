/*
 * Retrofit interface that fetches one page of a goals list asynchronously, sending section and
 * offset under bracketed params query keys.
 */
package com.beldarix.progress.network.goals;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GoalRequest {

    @GET("/goal/getGoalsList")
    void getGoals(@Query("params[section]") String section,
             @Query("params[offset]") int offset,
             Callback<GoalResponse> callback);
}
