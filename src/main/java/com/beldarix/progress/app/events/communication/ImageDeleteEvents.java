/*
 * Bus events for deleting several images in one request. In carries their ids, Success is empty,
 * and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import java.util.List;

/**
 * Deletes images by id.
 */
public class ImageDeleteEvents {

    public static class In {
        /**
         * The list reference is kept as given.
         */
        public final List<Long> imagesIds;

        public In(List<Long> imagesIds) {
            this.imagesIds = imagesIds;
        }
    }

    public static class Out {

        public static class Success {
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
