/*
 * Uploads one image file as a multipart part, synchronously, with the credentials in the query
 * string, and returns the parsed reply as a list of string maps.
 */
package com.beldarix.progress.network.images;

import java.util.HashMap;
import java.util.List;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UploadRequest {

    @Multipart
    @POST("/image/upload")
    List<HashMap<String, String>> uploadImage(@Part("XUploadForm[file]") TypedFile file,
                                  @Query("my_id") long myId, @Query("password_hash") String passwordHash);
}
