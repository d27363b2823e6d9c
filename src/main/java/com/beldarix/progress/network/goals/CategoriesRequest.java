/*
 * Fetches the goal categories asynchronously as a map from integer key to name, sending no
 * credentials.
 */
package com.beldarix.progress.network.goals;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.GET;

public interface CategoriesRequest {

    @GET("/goal/getCategories")
    void getCategories(Callback<HashMap<Integer, String>> callback);
}
