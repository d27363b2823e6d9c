/*
 * Holds the decoded reply of the dialog call: its messages, plus a server text that
 * getErrorMessage passes on unchanged.
 */
package com.beldarix.progress.network.messages;

import com.beldarix.progress.model.Message;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class MessagesResponse extends BaseResponse {

    /**
     * Also the text returned by getErrorMessage.
     */
    public String msg;
    public List<Message> messages;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "MessagesResponse{" +
                "msg='" + msg + '\'' +
                ", messages=" + messages +
                '}';
    }
}
