/*
 * Holds the decoded reply of the add-post call: a post id and text, and a server text that
 * getErrorMessage returns unchanged.
 */
package com.beldarix.progress.network.post;

import com.beldarix.progress.network.base.BaseResponse;

public class PostResponse extends BaseResponse {

    public String msg;
    public long post_id;
    public String text;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "PostResponse{" +
                "msg='" + msg + '\'' +
                ", post_id=" + post_id +
                ", text='" + text + '\'' +
                '}';
    }
}
