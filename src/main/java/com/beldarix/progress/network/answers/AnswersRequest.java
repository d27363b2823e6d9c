/*
 * Retrofit interface that fetches one page of answers asynchronously and hands the parsed reply to
 * the callback.
 */
package com.beldarix.progress.network.answers;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AnswersRequest {

    @GET("/site/getAnswers")
    void getAnswers(@Query("id") long id, @Query("my_id") long myId,
                    @Query("password_hash") String passwordHash, @Query("offset") int offset,
                    Callback<AnswersResponse> callback);
}
