/*
 * Request and reply events for goal categories. An empty In starts the request, and Out delivers
 * either the map or an error reason.
 */
package com.beldarix.progress.app.events.communication;

import java.util.HashMap;

/**
 * Goal categories request; categories map category code to name.
 */
public class CategoriesEvents {

    public static class In {
    }

    public static class Out {

        public static class Success {
            /**
             * The caller's map reference is stored as given, not copied.
             */
            public final HashMap<Integer, String> categories;

            public Success(HashMap<Integer, String> categories) {
                this.categories = categories;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
