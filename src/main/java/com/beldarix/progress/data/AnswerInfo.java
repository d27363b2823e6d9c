/*
 * Caches the loaded answer posts and the count of new answers, and announces changes on the shared
 * event bus. Paging calls more to append a page and refresh to replace the whole list. Both post a
 * list-changed event that carries the size of the incoming page, not the list total. markAsRead
 * and incrementCountComments edit the matching cached post in place and post no event.
 */
package com.beldarix.progress.data;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.AnswersEvents;
import com.beldarix.progress.app.events.data.ListDataChangedEvent;
import com.beldarix.progress.model.Post;

import java.util.ArrayList;
import java.util.List;

public class AnswerInfo {

    /**
     * Owned list, filled by copying the incoming posts into it; getPosts hands out this same live
     * list.
     */
    private List<Post> mPosts = new ArrayList<>();
    private int mCountNewAnswers = 0;

    public void more(List<Post> posts) {
        mPosts.addAll(posts);
        BusProvider.getInstance().post(new ListDataChangedEvent.Answer(posts.size()));
    }

    public void refresh(List<Post> posts) {
        mPosts.clear();
        mPosts.addAll(posts);
        BusProvider.getInstance().post(new ListDataChangedEvent.Answer(posts.size()));
    }

    public void markAsRead(long postId) {
        // Stops at the first post whose id matches; an unknown id leaves every post unchanged.
        for (Post post : mPosts) {
            if (post.id == postId) {
                post.unread = 0;
                break;
            }
        }
    }

    public void incrementCountComments(long postId) {
        for (Post post : mPosts) {
            if (post.id == postId) {
                post.count_comments++;
                break;
            }
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getCountNewAnswers() {
        return mCountNewAnswers;
    }

    public void setCountNewAnswers(int newCount) {
        // The flag is true whenever the count differs from the stored one in either direction, so
        // it is computed before the field is overwritten; e.g. stored 3 and new 1 gives true, new
        // 3 gives false.
        BusProvider.getInstance().post(new AnswersEvents.CountNew.Out(newCount, newCount != mCountNewAnswers));
        mCountNewAnswers = newCount;
    }
}
