/*
 * Holds the process-wide session data: the signed-in user, profile, goals, level table, server
 * time delta, and one holder each for the goals, feed, answers and dialogs lists. A single
 * instance is created when the class loads and is reached through getInstance. reset drops the
 * user data and swaps in new, empty list holders, so code that kept a reference to an old holder
 * no longer sees the shared one. Of the setters, only setUserGoals announces its change on the
 * event bus.
 */
package com.beldarix.progress.data;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.data.UserGoalsChangedEvent;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.model.Profile;

import java.util.List;

public class DataContext {

    public static final String TAG = DataContext.class.getSimpleName();

    private static final DataContext DATA_CONTEXT = new DataContext();

    private UserInfo mUserInfo;

    private Profile mProfile;
    private List<Goal> mUserGoals;
    private LevelInfo mLevels;

    private GoalsInfo mGoalsInfo;
    private FeedInfo mFeedInfo;
    private AnswerInfo mAnswerInfo;
    private DialogsInfo mDialogsInfo;

    private long mTimeDelta;

    static {
        // Runs after DATA_CONTEXT's initializer because it comes later in the class, so the list
        // holders exist before getInstance can return the instance.
        DATA_CONTEXT.reset();
    }

    public static DataContext getInstance() {
        return DATA_CONTEXT;
    }

    private DataContext() {
        // Registration happens once, when the single instance is built.
        BusProvider.getInstance().register(this);
    }

    public void reset() {
        mUserInfo = null;

        mProfile = null;
        mUserGoals = null;
        mLevels = null;

        mGoalsInfo = new GoalsInfo();
        mFeedInfo = new FeedInfo();
        mAnswerInfo = new AnswerInfo();
        mDialogsInfo = new DialogsInfo();

        mTimeDelta = 0;
    }

    public boolean isEmpty() {
        // Profile and user goals are not checked; only user info and the level table decide
        // whether data counts as loaded.
        return mUserInfo == null || mLevels == null;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setProfile(Profile profile) {
        mProfile = profile;
    }

    public Profile getProfile() {
        return mProfile;
    }

    public void setUserGoals(List<Goal> goals) {
        mUserGoals = goals;
        // The event is posted after the field is stored, so a handler that reads getUserGoals gets
        // the new list.
        BusProvider.getInstance().post(new UserGoalsChangedEvent());

    }

    public List<Goal> getUserGoals() {
        return mUserGoals;
    }

    public void setLevelInfo(LevelInfo levels) {
        mLevels = levels;
    }

    public LevelInfo getLevelInfo() {
        return mLevels;
    }

    public GoalsInfo getGoalsInfo() {
        return mGoalsInfo;
    }

    public void setGoalsInfo(GoalsInfo goalsInfo) {
        mGoalsInfo = goalsInfo;
    }

    public FeedInfo getFeedInfo() {
        return mFeedInfo;
    }

    public void setFeedInfo(FeedInfo feedInfo) {
        mFeedInfo = feedInfo;
    }

    public AnswerInfo getAnswerInfo() {
        return mAnswerInfo;
    }

    public void setAnswerInfo(AnswerInfo answerInfo) {
        mAnswerInfo = answerInfo;
    }

    public DialogsInfo getDialogsInfo() {
        return mDialogsInfo;
    }

    public void setDialogsInfo(DialogsInfo dialogsInfo) {
        mDialogsInfo = dialogsInfo;
    }

    public long getTimeDelta() {
        return mTimeDelta;
    }

    public void setTimeDelta(long timeDelta) {
        mTimeDelta = timeDelta;
    }
}
