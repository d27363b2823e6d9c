/*
 * Declares the Retrofit call that loads the messages of the dialog with the user given by id,
 * answered asynchronously through the callback.
 */
package com.beldarix.progress.network.messages;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MessagesRequest {

    @GET("/message/getDialog")
    void messages(@Query("id") long id,
                  @Query("my_id") long myId,
                  @Query("password_hash") String passwordHash,
                  Callback<MessagesResponse> callback);
}
