/*
 * Declares the Retrofit call that records a rating on an object given by id and type; voteType is
 * the rating string, such as the "+" or "-" made by VoteParameters.
 */
package com.beldarix.progress.network.vote;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface VoteChangeRequest {

    @GET("/rating/add")
    void changeVote(@Query("Rating[obj_id]") long objectId,
                    @Query("Rating[obj_type]") String objectType,
                    @Query("Rating[rating_type]") String voteType,
                    @Query("my_id") long userId,
                    @Query("password_hash") String passwordHash,
                    Callback<VoteResponse> callback);
}
