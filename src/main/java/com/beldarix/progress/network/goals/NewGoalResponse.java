/*
 * Reply to creating a goal, holding the new goal's id with the inherited status and msg as the
 * error text.
 */
package com.beldarix.progress.network.goals;

import com.beldarix.progress.network.base.BaseResponse;

public class NewGoalResponse extends BaseResponse {

    public String msg;
    /**
     * Primitive long, so a reply without this field reads as 0.
     */
    public long goal_id;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "NewGoalResponse{" +
                "msg='" + msg + '\'' +
                ", goal_id=" + goal_id +
                '}';
    }
}
