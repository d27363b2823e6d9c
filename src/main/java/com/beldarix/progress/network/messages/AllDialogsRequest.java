/*
 * Declares the Retrofit call that fetches every dialog of the signed-in user, delivering an
 * AllDialogsResponse to the callback asynchronously.
 */
package com.beldarix.progress.network.messages;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AllDialogsRequest {

    @GET("/message/getAllDialogs")
    void dialogs(@Query("my_id") long myId,
                 @Query("password_hash") String passwordHash,
                 Callback<AllDialogsResponse> callback);
}
