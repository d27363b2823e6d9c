/*
 * Reply carrying a page of feed entries with the inherited status; msg is returned as the error
 * text when status is not success.
 */
package com.beldarix.progress.network.feed;

import com.beldarix.progress.model.Feed;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class FeedResponse extends BaseResponse {

    public String msg;

    public List<Feed> feed;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "FeedResponse{" +
                "msg='" + msg + '\'' +
                ", feed=" + feed +
                '}';
    }
}
