/*
 * Declares the Retrofit call that fetches the level list, decoded into a map from integer key to
 * LevelItem.
 */
package com.beldarix.progress.network.profile;

import com.beldarix.progress.data.LevelInfo;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.GET;

public interface LevelListRequest {

    @GET("/user/getLevelList")
    void getLevelList(Callback<HashMap<Integer, LevelInfo.LevelItem>> callback);
}
