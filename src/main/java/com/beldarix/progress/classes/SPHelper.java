/*
 * Collects display and routing helpers for feed and post models. An instance loads localized
 * labels for server type strings once from resources. Its methods turn a type into a label, pick
 * the header text for a post, and decide which screen event to post on the bus when a feed entry
 * is opened. Static helpers convert privacy values and decide vote visibility by comparing against
 * the current user from DataContext.
 */
package com.beldarix.progress.classes;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.navigation.ShowAnswerItemEvent;
import com.beldarix.progress.app.events.navigation.ShowFeedItemEvent;
import com.beldarix.progress.app.events.navigation.ShowGoalItemEvent;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.model.Feed;
import com.beldarix.progress.model.FullGoal;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.model.Step;

import java.util.HashMap;
import java.util.Map;

public class SPHelper {

    /**
     * Keys are server type strings and values are the localized labels, resolved once at
     * construction.
     */
    private Map<String, String> mHumanReadableTypes;

    public SPHelper(Context context) {
        prepareMap(context.getResources());
    }

    private void prepareMap(final Resources resources) {
        mHumanReadableTypes = new HashMap<>();

        mHumanReadableTypes.put("goal", resources.getString(R.string.new_goal));
        mHumanReadableTypes.put("comment", resources.getString(R.string.new_comment));
        mHumanReadableTypes.put("news", resources.getString(R.string.web_page_news));
        mHumanReadableTypes.put("post", resources.getString(R.string.new_post_in_goal));
        mHumanReadableTypes.put("commentTemplate", resources.getString(R.string.comment_in_template));
        mHumanReadableTypes.put("stage", resources.getString(R.string.comment_to_stage));
        mHumanReadableTypes.put("needHelp", resources.getString(R.string.need_help));
    }

    /**
     * Returns null for any type that is not one of the seven keys loaded in prepareMap.
     */
    public String getHumanReadableType(String smartReadableType) {
        return mHumanReadableTypes.get(smartReadableType);
    }

    /**
     * Text longer than 120 characters counts as expandable; exactly 120 does not.
     */
    public boolean isExpandable(String comment) {
        return comment.length() > 120;
    }

    /**
     * A null or empty name is replaced by a fixed fallback name.
     */
    public CharSequence getUserName(String username) {
        return TextUtils.isEmpty(username) ? "GoalTracker.example" : username;
    }

    /**
     * Maps a localized privacy label back to a server value. The first entry of new_goal_privacy
     * gives "all" and the second gives "friends"; any other value, including an unrecognized one,
     * gives "i".
     */
    public static String privacy(Context context, String value) {
        String[] privaciesArray = context.getResources().getStringArray(R.array.new_goal_privacy);

        return value.equals(privaciesArray[0])
                ? "all"
                : (value.equals(privaciesArray[1])
                    ? "friends"
                    : "i");
    }

    /**
     * "all" maps to 0 and "friends" to 1, the same array positions privacy checks for those
     * values; anything else, null included, maps to 2.
     */
    public static int privacyCode(Context context, String value) {
        return "all".equals(value)
                ? 0
                : ("friends".equals(value)
                    ? 1
                    : 2);
    }

    /**
     * Only the exact lowercase "completed" counts, and status must be non-null.
     */
    public static boolean isCompletedStep(String status) {
        return status.equals("completed");
    }

    /**
     * The literal is the receiver of equals, so a null type just returns false.
     */
    public boolean isUserPost(Post post) {
        return "post".equals(post.type);
    }

    /**
     * "goal" and "needHelp" open the goal by the feed id with my set to false. "comment", "post"
     * and "commentTemplate" open the answer view built from the feed, and every other type, such
     * as "news", opens the feed item itself. feed.type must be non-null.
     */
    public void showNextScreenAfterFeed(Feed feed) {
        if (feed.type.equals("goal") || feed.type.equals("needHelp")) {
            BusProvider.getInstance()
                    .post(new ShowGoalItemEvent(feed.id, false));
        } else if (feed.type.equals("comment") || feed.type.equals("post") || feed.type.equals("commentTemplate")) {
            BusProvider.getInstance()
                    .post(new ShowAnswerItemEvent.FromFeed(feed));
        } else {
            BusProvider.getInstance()
                    .post(new ShowFeedItemEvent(feed));
        }
    }

    /**
     * Pairs a localized type label with the name of the goal or step it refers to.
     */
    public static class PostTypeName {
        public final String type;
        public final String name;

        public PostTypeName(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * A post with a nonzero step id gets the stage label and the matching step's name, or null
     * when no step of the goal has that id. A step id of 0 gets the post label with the goal's
     * name.
     */
    public PostTypeName getHumanReadableTypeForPost(Post post, FullGoal currentGoal) {
        if (post.step_id != 0) {
            for (Step step : currentGoal.steps) {
                if (step.id == post.step_id) {
                    return new PostTypeName(mHumanReadableTypes.get("stage"), step.name);
                }
            }
            return null;
        } else {
            return new PostTypeName(mHumanReadableTypes.get("post"), currentGoal.name);
        }
    }

    /**
     * Only the types "comment", "post" and "stage" give a clickable header, and post.type must be
     * non-null.
     */
    public boolean isClickableHeader(Post post) {
        return post.type.equals("comment") || post.type.equals("post") || post.type.equals("stage");
    }

    /**
     * Voting is hidden once the user has voted or on their own post, while its space is kept.
     */
    public static int getViewVoteVisibility(Post post) {
        final int visibleIfAnotherUser = View.VISIBLE;
        final int invisible = View.INVISIBLE;
        // A my_rating of 1 marks a vote already cast; either that or authorship by the logged-in
        // user from DataContext hides the control.
        return (post.my_rating == 1 || post.user_id == DataContext.getInstance().getUserInfo().id) ?
                invisible : visibleIfAnotherUser;
    }

    /**
     * Applies the same rule to a comment: hidden once voted or when the comment is the user's own.
     */
    public static int getViewVoteVisibility(Post.Comment comment) {
        final int visibleIfAnotherUser = View.VISIBLE;
        final int invisible = View.INVISIBLE;
        return (comment.my_rating == 1 || comment.user_id == DataContext.getInstance().getUserInfo().id) ?
                invisible : visibleIfAnotherUser;
    }

}
