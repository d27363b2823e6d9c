/*
 * Holds the decoded reply of the all-dialogs call: the dialog list, and a server text that doubles
 * as the error message.
 */
package com.beldarix.progress.network.messages;

import com.beldarix.progress.model.Dialog;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class AllDialogsResponse extends BaseResponse {

    /**
     * Sole source of the text getErrorMessage returns.
     */
    public String msg;
    public List<Dialog> dialogs;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "AllDialogsResponse{" +
                "msg='" + msg + '\'' +
                ", dialogs=" + dialogs +
                '}';
    }
}
