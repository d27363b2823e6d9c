/*
 * Retrofit interface that fetches, asynchronously, the comments under the item with the given id
 * for the signed-in user.
 */
package com.beldarix.progress.network.comments;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CommentsRequest {

    @GET("/blog/getComments")
    void getComments(@Query("id") long id, @Query("my_id") long myId,
               @Query("password_hash") String passwordHash,
               Callback<CommentsResponse> callback);
}
