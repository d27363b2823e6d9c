/*
 * An empty In starts the request, and Out.Error, an ErrorEvent, is the only reply type declared
 * here.
 */
package com.beldarix.progress.app.events.communication;

/**
 * Dialogs list request. Results arrive through DialogsInfo, only failures come back here.
 */
public class DialogsEvents {

    public static class In {
    }

    public static class Out {

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
