/*
 * Reply to a goal deletion: only the inherited status, with msg as the error text.
 */
package com.beldarix.progress.network.goals;

import com.beldarix.progress.network.base.BaseResponse;

public class DeleteGoalResponse extends BaseResponse {

    public String msg;

    @Override
    public String getErrorMessage() {
        return msg;
    }
}
