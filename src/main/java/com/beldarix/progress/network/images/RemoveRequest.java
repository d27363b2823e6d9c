/*
 * Deletes an image by id; with no callback parameter, Retrofit runs this call synchronously on the
 * calling thread.
 */
package com.beldarix.progress.network.images;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RemoveRequest {

    @GET("/image/delete")
    RemoveResponse delete(@Query("id") long id, @Query("my_id") long myId,
                          @Query("password_hash") String passwordHash);
}
