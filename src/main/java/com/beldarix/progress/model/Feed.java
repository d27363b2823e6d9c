/*
 * Holds one feed entry as public fields plus lists of Tag and Image objects, with value equality
 * over its scalar and string fields. equals and hashCode read the same nineteen fields, so equal
 * entries hash alike and behave as HashMap keys or HashSet members. The lists, msg and gender take
 * no part in either, while toString prints everything. Feed and its nested Tag are Serializable,
 * as are the Image objects its list holds.
 */
package com.beldarix.progress.model;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable {

    public long id;
    public String type;
    public String header;
    public String text;
    public long user_id;
    public String date;
    public int rating;
    public int views;
    public long obj_id;
    public long parent_post_id;
    public int count_posts;
    public int count_comments;
    public int category;
    public String category_name;
    public String username;
    public String avatar;
    public int my_rating;
    public long subscription;

    public int count_subscriptions;

    /**
     * Neither list is compared or hashed, so two feeds differing only in tags or images are equal;
     * Tag defines no equals of its own either.
     */
    public List<Tag> tags;
    public List<Image> images;

    /**
     * msg and gender are also left out of equals and hashCode.
     */
    public String msg;
    public String gender;

    @Override
    public String toString() {
        return "Feed{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", header='" + header + '\'' +
                ", text='" + text + '\'' +
                ", user_id=" + user_id +
                ", date='" + date + '\'' +
                ", rating=" + rating +
                ", views=" + views +
                ", obj_id=" + obj_id +
                ", parent_post_id=" + parent_post_id +
                ", count_posts=" + count_posts +
                ", count_comments=" + count_comments +
                ", category=" + category +
                ", category_name='" + category_name + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", my_rating=" + my_rating +
                 ", subscription=" + subscription +
                 ", count_subscriptions=" + count_subscriptions +
                ", tags=" + tags +
                ", images=" + images +
                ", msg='" + msg + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }


    /**
     * Nested static, so a Tag is built without a Feed instance; FullGoal and Goal import it for
     * their own tag lists.
     */
    public static class Tag implements Serializable {
        public long id;
        public String name;
        public long goal_id;

        @Override
        public String toString() {
            return "Tag{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", goal_id=" + goal_id +
                    '}';
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so this also returns false on null; it also lets
        // subclasses of Feed through.
        if (!(o instanceof Feed)) return false;

        Feed feed = (Feed) o;

        if (category != feed.category) return false;
        if (count_comments != feed.count_comments) return false;
        if (count_posts != feed.count_posts) return false;
        if (count_subscriptions != feed.count_subscriptions) return false;
        if (id != feed.id) return false;
        if (my_rating != feed.my_rating) return false;
        if (obj_id != feed.obj_id) return false;
        if (parent_post_id != feed.parent_post_id) return false;
        if (rating != feed.rating) return false;
        if (subscription != feed.subscription) return false;
        if (user_id != feed.user_id) return false;
        if (views != feed.views) return false;
        // Null-safe string checks: both null counts as equal, while null against any non-null
        // string returns false.
        if (avatar != null ? !avatar.equals(feed.avatar) : feed.avatar != null) return false;
        if (category_name != null ? !category_name.equals(feed.category_name) : feed.category_name != null)
            return false;
        if (date != null ? !date.equals(feed.date) : feed.date != null) return false;
        if (header != null ? !header.equals(feed.header) : feed.header != null) return false;
        if (text != null ? !text.equals(feed.text) : feed.text != null) return false;
        if (type != null ? !type.equals(feed.type) : feed.type != null) return false;
        if (username != null ? !username.equals(feed.username) : feed.username != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from type's hash, or 0 when type is null, then each step multiplies the running
        // result by 31 and adds the next field in a fixed order; int overflow simply wraps.
        int result = type != null ? type.hashCode() : 0;
        // Folds a long into an int by XOR of its high and low 32 bits: id 5 gives 5, and id
        // 4294967297 (high word 1, low word 1) gives 0.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (header != null ? header.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (int) (user_id ^ (user_id >>> 32));
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + rating;
        result = 31 * result + views;
        result = 31 * result + (int) (obj_id ^ (obj_id >>> 32));
        result = 31 * result + (int) (parent_post_id ^ (parent_post_id >>> 32));
        result = 31 * result + count_posts;
        result = 31 * result + count_comments;
        result = 31 * result + category;
        result = 31 * result + (category_name != null ? category_name.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + my_rating;
        result = 31 * result + (int) (subscription ^ (subscription >>> 32));
        result = 31 * result + count_subscriptions;
        return result;
    }
}
