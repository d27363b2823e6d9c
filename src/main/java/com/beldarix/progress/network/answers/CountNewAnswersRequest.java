/*
 * Retrofit interface that asks, asynchronously, how many new answers the user identified by id and
 * password hash has.
 */
package com.beldarix.progress.network.answers;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CountNewAnswersRequest {

    @GET("/site/getCountNewAnswers")
    void getCountNewAnswers(@Query("my_id") long myId,
                    @Query("password_hash") String passwordHash, Callback<CountNewAnswersResponse> callback);
}
