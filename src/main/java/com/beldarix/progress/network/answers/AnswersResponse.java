/*
 * Reply body for an answers page: the list of posts plus the status inherited from the base class,
 * with msg returned as the error text.
 */
package com.beldarix.progress.network.answers;

import com.beldarix.progress.model.Post;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class AnswersResponse extends BaseResponse {

    public List<Post> posts;

    public String msg;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "AnswersResponse{" +
                "posts=" + posts +
                ", msg='" + msg + '\'' +
                '}';
    }
}
