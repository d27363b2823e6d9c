/*
 * Declares the Retrofit call that sends a message text to the user given by id; the text travels
 * as a query parameter, URL-encoded by Retrofit.
 */
package com.beldarix.progress.network.messages;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SendMessageRequest {

    @GET("/message/sendMsg")
    void send(@Query("id") long id,
              @Query("Message[message]") String message,
              @Query("my_id") long myId,
              @Query("password_hash") String passwordHash,
              Callback<SendMessageResponse> callback);
}
