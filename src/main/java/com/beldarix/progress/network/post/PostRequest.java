/*
 * Declares the Retrofit call that adds a blog post tied to an object by id and type, with a parent
 * post id, answered asynchronously through the callback.
 */
package com.beldarix.progress.network.post;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface PostRequest {

    @GET("/blog/addPost")
    void addPost(@Query("Blog[msg]") String postText,
                    @Query("Blog[obj_id]") long goalId,
                    @Query("Blog[obj_type]") String objectType,
                    @Query("Blog[parent_post_id]") long postId,
                    @Query("my_id") long userId,
                    @Query("password_hash") String passwordHash,
                    Callback<PostResponse> callback);
}
