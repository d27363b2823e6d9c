/*
 * Reply carrying a list of comments and the goal owner's id with the inherited status, msg serving
 * as the error text.
 */
package com.beldarix.progress.network.comments;

import com.beldarix.progress.model.Post;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class CommentsResponse extends BaseResponse {

    public String msg;
    public List<Post.Comment> comments;
    /**
     * Primitive long, so an absent value reads as 0 rather than null.
     */
    public long goal_owner;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "CommentsResponse{" +
                "msg='" + msg + '\'' +
                ", comments=" + comments +
                ", goal_owner=" + goal_owner +
                '}';
    }
}
