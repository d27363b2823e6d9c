/*
 * Reply carrying a page of goals with the inherited status; msg is returned as the error text when
 * status is not success.
 */
package com.beldarix.progress.network.goals;

import com.beldarix.progress.model.Goal;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class GoalResponse extends BaseResponse {

    public String msg;
    public List<Goal> goals;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "GoalResponse{" +
                "msg='" + msg + '\'' +
                ", goals=" + goals +
                '}';
    }
}
