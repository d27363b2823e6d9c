/*
 * Builds Post models on the client without a server round trip. One method builds a post for a
 * message the current user just wrote on a goal, filling the author from the stored profile; the
 * other converts a Feed entry. Both clean the message text the same way and start with an empty
 * comment list.
 */
package com.beldarix.progress.classes;

import android.text.TextUtils;

import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.model.Feed;
import com.beldarix.progress.model.FullGoal;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.model.Profile;
import com.beldarix.progress.utils.DateUtils;

import java.util.ArrayList;

public class FakeModelBuilder {
    /**
     * Forms a fake Post instance authored by the current user
     *
     * @param goal     Goal instance
     * @param msg      New post on Goal msg
     * @param tempPostId id of the post
     * @return Formed post instance
     */
    public static Post formUserPost(long tempPostId, String msg, FullGoal goal) {
        // The profile from DataContext is dereferenced right away, so it must be non-null when
        // this is called.
        Profile userProfile = DataContext.getInstance().getProfile();

        Post fakePost = new Post();
        fakePost.id = tempPostId;
        fakePost.count_comments = 0;
        fakePost.avatar = userProfile.avatar_url;
        fakePost.username = userProfile.username;
        fakePost.user_id = userProfile.id;
        fakePost.step_id = 0;
        fakePost.rating = 0;

        // When the goal belongs to the current user the message becomes a "post"; on anyone else's
        // goal it becomes a "comment".
        if (goal.user_id == userProfile.id) {
            fakePost.type = "post";
        }
        else {
            fakePost.type = "comment";
        }

        fakePost.goal_name = goal.name;
        // Raw newlines are dropped and paragraph tags become line breaks. For example
        // "<p>Hi</p>\n<p>There</p>" becomes "<p>Hi</p><p>There</p>", then "Hi</p>There</p>", then
        // "Hi\nThere\n", and is trimmed to "Hi\nThere".
        fakePost.msg = msg.replaceAll("\n", "").replaceAll("<p>", "").replaceAll("</p>", "\n").trim();
        fakePost.date = DateUtils.getCurrentDate();

        fakePost.comments = new ArrayList<Post.Comment>();

        return fakePost;
    }

    public static Post formPostFromFeed(Feed feed) {
        Post post = new Post();

        post.id = feed.id;
        post.count_comments = feed.count_comments;
        post.avatar = feed.avatar;
        post.username = feed.username;
        post.user_id = feed.user_id;
        post.step_id = 0;
        post.rating = feed.rating;
        post.my_rating = feed.my_rating;
        post.type = feed.type;
        post.goal_name = feed.header;
        post.obj_id = feed.obj_id;

        // Only a null msg falls back to text; an empty but non-null msg is kept as it is. A null
        // or empty result becomes "" so the replace chain below never runs on null.
        final String msgText = feed.msg == null ? feed.text : feed.msg;
        String filteredMsg = TextUtils.isEmpty(msgText) ? "" : msgText;

        post.images = feed.images;

        post.msg = filteredMsg.replaceAll("\n", "").replaceAll("<p>", "").replaceAll("</p>", "\n").trim();
        post.date = feed.date;

        post.comments = new ArrayList<Post.Comment>();

        return post;
    }
}
