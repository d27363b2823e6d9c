/*
 * Holds the decoded reply of the send call: an id and a message list.
 */
package com.beldarix.progress.network.messages;

import com.beldarix.progress.model.Message;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class SendMessageResponse extends BaseResponse {

    public long id;
    public List<Message> msg;

    /**
     * Here msg is a list, not text, so the error message is always the fixed string "error".
     */
    @Override
    public String getErrorMessage() {
        return "error";
    }

    @Override
    public String toString() {
        return "SendMessageResponse{" +
                "id=" + id +
                ", msg=" + msg +
                '}';
    }
}
