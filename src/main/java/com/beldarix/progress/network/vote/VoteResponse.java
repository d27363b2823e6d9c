/*
 * Holds the decoded reply of a rating call: a post id, a text, and msg, which getErrorMessage
 * returns unchanged.
 */
package com.beldarix.progress.network.vote;

import com.beldarix.progress.network.base.BaseResponse;

public class VoteResponse extends BaseResponse {

    public String msg;
    public long post_id;
    public String text;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "VoteResponse{" +
                "msg='" + msg + '\'' +
                ", post_id=" + post_id +
                ", text='" + text + '\'' +
                '}';
    }
}
