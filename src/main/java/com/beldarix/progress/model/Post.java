/*
 * Holds a post with its comments and images as public fields. equals and hashCode use only id and
 * count_comments, so the same post with a changed comment count counts as a different value. Post
 * and its nested Comment are Serializable, and toString prints every field, nesting each Comment
 * and Image.
 */
package com.beldarix.progress.model;

import java.io.Serializable;
import java.util.List;

public class Post implements Serializable {
    /**
     * id and count_comments are mutable and both feed hashCode, so changing either while the Post
     * is in a HashSet or is a HashMap key leaves it in the wrong bucket.
     */
    public long id;
    public long obj_id;
    public String obj_type;
    public String type;
    public long parent_post_id;
    public long user_id;
    public long step_id;
    public String date;
    public String msg;
    public int count_comments;
    public int rating;
    public int rown;
    /**
     * Printed by toString but never compared; Comment has no such field.
     */
    public int unread;
    public String username;
    public String avatar;
    public String goal_name;
    public int my_rating;

    /**
     * Neither list takes part in equals or hashCode, so null or differing lists never change
     * equality.
     */
    public List<Comment> comments;
    public List<Image> images;

    /**
     * Carries Post's fields minus unread, goal_name and the two lists; it defines no equals, so
     * comments compare by identity.
     */
    public static class Comment implements Serializable {
        public long id;
        public long obj_id;
        public String obj_type;
        public String type;
        public long parent_post_id;
        public long user_id;
        public long step_id;
        public String date;
        public String msg;
        public int count_comments;
        public int rating;
        public int rown;
        public String username;
        public String avatar;
        public int my_rating;

        @Override
        public String toString() {
            return "Comment{" +
                    "id=" + id +
                    ", obj_id=" + obj_id +
                    ", obj_type='" + obj_type + '\'' +
                    ", type='" + type + '\'' +
                    ", parent_post_id=" + parent_post_id +
                    ", user_id=" + user_id +
                    ", step_id=" + step_id +
                    ", date='" + date + '\'' +
                    ", msg='" + msg + '\'' +
                    ", count_comments=" + count_comments +
                    ", rating=" + rating +
                    ", rown=" + rown +
                    ", username='" + username + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", my_rating=" + my_rating +
                    '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, so subclasses never equal a plain Post; null returns false before the cast.
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;

        if (id != post.id) return false;
        // Both fields must match: posts with id 7 and count_comments 2 and 3 are unequal.
        return count_comments == post.count_comments;

    }

    /**
     * Mixes the fields that equals compares, id and count_comments, multiplying by 31, so equal
     * posts hash alike.
     */
    @Override
    public int hashCode() {
        // Worked example: id 7 and count_comments 2 give 7 * 31 + 2 = 219.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + count_comments;
        return result;
    }

    @Override
    public String toString() {
        // Lists print through Comment.toString and Image.toString, or as null when unset.
        return "Post{" +
                "id=" + id +
                ", obj_id=" + obj_id +
                ", obj_type='" + obj_type + '\'' +
                ", type='" + type + '\'' +
                ", parent_post_id=" + parent_post_id +
                ", user_id=" + user_id +
                ", step_id=" + step_id +
                ", date='" + date + '\'' +
                ", msg='" + msg + '\'' +
                ", count_comments=" + count_comments +
                ", rating=" + rating +
                ", rown=" + rown +
                ", unread=" + unread +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", goal_name='" + goal_name + '\'' +
                ", my_rating=" + my_rating +
                ", comments=" + comments +
                ", images=" + images +
                '}';
    }
}
