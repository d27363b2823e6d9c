/*
 * Keeps the dialog list and the last known count of new messages, updating both from server
 * results and posting bus events. refresh swaps the list and announces it. updateDialogLastMessage
 * patches one dialog's preview in place. updateCountNewMessages posts the new count and, when the
 * count is zero, clears every dialog's unread mark.
 */
package com.beldarix.progress.data;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.data.CountNewMessagesChangedEvents;
import com.beldarix.progress.app.events.data.ListDataChangedEvent;
import com.beldarix.progress.model.Dialog;
import com.beldarix.progress.model.Message;

import java.util.ArrayList;
import java.util.List;

public class DialogsInfo {

    private List<Dialog> mDialogs = new ArrayList<>();

    private int mLastCountNewMessages = 0;

    public void refresh(List<Dialog> dialogs) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up here.
        mDialogs = dialogs;
        BusProvider.getInstance().post(new ListDataChangedEvent.Dialog());
    }

    public List<Dialog> getDialogs() {
        return mDialogs;
    }

    public void updateDialogLastMessage(long userId, Message message) {
        // Only the first dialog with that user id is updated, and no event is posted.
        for (Dialog dialog : mDialogs) {
            if (dialog.user_id == userId) {
                dialog.message = message.message;
                dialog.sender = message.sender;
                dialog.added = message.added;
                break;
            }
        }
    }

    public void updateCountNewMessages(int newCount) {
        // The flag is true only when the count grows compared with the previous call: last 2 and
        // new 5 gives true; new 1 or 0 gives false.
        BusProvider.getInstance().post(new CountNewMessagesChangedEvents(newCount, newCount > mLastCountNewMessages));

        // A zero count means nothing is unread, so the per-dialog marks are reset to match it.
        if (newCount == 0) {
            for (Dialog dialog : mDialogs) {
                dialog.unread = 0;
            }
        }

        mLastCountNewMessages = newCount;
    }

    public int getCountNewMessages() {
        return mLastCountNewMessages;
    }
}
