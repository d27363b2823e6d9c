/*
 * Holds one image's id, size, url and delete_url, plus a nested Small with its own url and size.
 * Both classes implement Serializable, which lets the Image lists in Feed, Post and Step be
 * serialized.
 */
package com.beldarix.progress.model;

import java.io.Serializable;

public class Image implements Serializable{
    public long id;
    public int width;
    public int height;
    public String url;
    public String delete_url;
    /**
     * Printed through Small.toString, or as null when unset.
     */
    public Small m;

    @Override
    public String toString() {
        return "Image{" +
                "id=" + id +
                ", width=" + width +
                ", height=" + height +
                ", url='" + url + '\'' +
                ", delete_url='" + delete_url + '\'' +
                ", m=" + m +
                '}';
    }


    public static class Small implements Serializable {
        public String url;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "Small{" +
                    "url='" + url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
