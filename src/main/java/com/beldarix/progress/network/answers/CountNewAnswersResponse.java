/*
 * Reply carrying the count of new answers alongside the inherited status, with msg returned as the
 * error text.
 */
package com.beldarix.progress.network.answers;

import com.beldarix.progress.network.base.BaseResponse;

public class CountNewAnswersResponse extends BaseResponse {

    public String msg;
    /**
     * Primitive int, so a reply without this field reads as 0 rather than null.
     */
    public int count_answers;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "CountNewAnswersResponse{" +
                "msg='" + msg + '\'' +
                ", count_answers=" + count_answers +
                '}';
    }
}
