/*
 * Bus events for uploading a list of images. In carries their content Uris, and Out reports
 * progress item by item, then either the new ids or an error reason.
 */
package com.beldarix.progress.app.events.communication;

import android.net.Uri;

import java.util.List;

/**
 * Uploads images one by one. ImageItemUploaded reports each zero-based item number except the
 * last, Success carries the ids of all uploaded images.
 */
public class ImageUploadEvents {

    public static class In {
        public final List<Uri> images;

        public In(List<Uri> images) {
            this.images = images;
        }
    }

    public static class Out {

        public static class ImageItemUploaded {
            /**
             * Position of an uploaded item within In.images.
             */
            public final int number;

            public ImageItemUploaded(int number) {
                this.number = number;
            }
        }

        public static class Success {
            /**
             * Ids of the uploaded images, in a list kept as given.
             */
            public final List<Long> imagesIds;

            public Success(List<Long> imagesIds) {
                this.imagesIds = imagesIds;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
