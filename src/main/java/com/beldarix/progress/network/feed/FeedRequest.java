/*
 * Retrofit interface that fetches one page of the user's feed asynchronously, starting at the
 * given offset.
 */
package com.beldarix.progress.network.feed;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FeedRequest {

    @GET("/site/getFeed")
    void getFeed(@Query("my_id") long myId,
                    @Query("password_hash") String passwordHash, @Query("offset") int offset,
                    Callback<FeedResponse> callback);
}
