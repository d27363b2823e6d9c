/*
 * Reply for a single goal: the full goal record, its blog posts as a list, and the inherited
 * status, with msg as the error text; either payload field stays null when the reply omits it.
 */
package com.beldarix.progress.network.goals;

import com.beldarix.progress.model.FullGoal;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class FullGoalResponse extends BaseResponse {

    public String msg;
    public FullGoal goal;
    public List<Post> blog;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "FullGoalResponse{" +
                "msg='" + msg + '\'' +
                ", goal=" + goal +
                ", blog=" + blog +
                '}';
    }
}
