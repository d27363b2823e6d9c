/*
 * Reply for calls that return only a status and a message, such as adding or removing a goal
 * subscription.
 */
package com.beldarix.progress.network.base;

public class EmptyResponse extends BaseResponse {

    public String msg;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "EmptyResponse{" +
                "msg='" + msg + '\'' +
                '}';
    }
}
