/*
 * Bridges the app's event bus and the remote API: each @Subscribe handler takes an incoming In
 * event, reads the stored user id and password hash from DataContext, calls BeldaRixClient, and
 * answers either by posting an Out.Success or Out.Error event or by writing the result into
 * DataContext. Login and registration run a fixed chain (credentials, then level list, then server
 * date, then the own profile), and LoginEvent.Out.Success is posted only at the end of that chain.
 * Two SmartUpdaters poll the new-message and new-answer counts for as long as the service lives.
 * Most calls are asynchronous Retrofit callbacks; the synchronous upload, create, edit and
 * delete-image calls run on their own threads.
 */
package com.beldarix.progress.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.ListUpdateTypeRequest;
import com.beldarix.progress.app.SPLog;
import com.beldarix.progress.app.events.communication.AnswersEvents;
import com.beldarix.progress.app.events.communication.CategoriesEvents;
import com.beldarix.progress.app.events.communication.CommentsEvents;
import com.beldarix.progress.app.events.communication.DeleteGoalEvents;
import com.beldarix.progress.app.events.communication.DialogsEvents;
import com.beldarix.progress.app.events.communication.EditGoalEvents;
import com.beldarix.progress.app.events.communication.FeedEvents;
import com.beldarix.progress.app.events.communication.FriendsEvents;
import com.beldarix.progress.app.events.communication.GoalEvents;
import com.beldarix.progress.app.events.communication.GoalItemEvents;
import com.beldarix.progress.app.events.communication.ImageDeleteEvents;
import com.beldarix.progress.app.events.communication.ImageUploadEvents;
import com.beldarix.progress.app.events.communication.LoginEvent;
import com.beldarix.progress.app.events.communication.MessagesEvents;
import com.beldarix.progress.app.events.communication.NewGoalEvents;
import com.beldarix.progress.app.events.communication.NewMessageEvents;
import com.beldarix.progress.app.events.communication.PostEvents;
import com.beldarix.progress.app.events.communication.ProfileEvents;
import com.beldarix.progress.app.events.communication.RegistrationEvent;
import com.beldarix.progress.app.events.communication.RegistrationSocialEvent;
import com.beldarix.progress.app.events.communication.RequestCountNewMessagesEvent;
import com.beldarix.progress.app.events.communication.SubscribeEvents;
import com.beldarix.progress.app.events.communication.VoteEvents;
import com.beldarix.progress.classes.SmartUpdater;
import com.beldarix.progress.data.AnswerInfo;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.DialogsInfo;
import com.beldarix.progress.data.FeedInfo;
import com.beldarix.progress.data.GoalsInfo;
import com.beldarix.progress.data.LevelInfo;
import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.data.LoginSocialPreferences;
import com.beldarix.progress.data.UserInfo;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.network.answers.AnswersParameters;
import com.beldarix.progress.network.answers.AnswersResponse;
import com.beldarix.progress.network.answers.CountNewAnswersResponse;
import com.beldarix.progress.network.base.EmptyResponse;
import com.beldarix.progress.network.comments.CommentsResponse;
import com.beldarix.progress.network.feed.FeedParameters;
import com.beldarix.progress.network.feed.FeedResponse;
import com.beldarix.progress.network.goals.DeleteGoalResponse;
import com.beldarix.progress.network.goals.EditGoalResponse;
import com.beldarix.progress.network.goals.FullGoalResponse;
import com.beldarix.progress.network.goals.GoalParameters;
import com.beldarix.progress.network.goals.GoalResponse;
import com.beldarix.progress.network.goals.NewGoalResponse;
import com.beldarix.progress.network.images.RemoveResponse;
import com.beldarix.progress.network.login.LoginResponse;
import com.beldarix.progress.network.messages.AllDialogsResponse;
import com.beldarix.progress.network.messages.MessagesResponse;
import com.beldarix.progress.network.messages.SendMessageResponse;
import com.beldarix.progress.network.post.PostParameters;
import com.beldarix.progress.network.post.PostResponse;
import com.beldarix.progress.network.profile.ProfileParameters;
import com.beldarix.progress.network.profile.ProfileResponse;
import com.beldarix.progress.network.registration.RegistrationSocialParameters;
import com.beldarix.progress.network.registration.RegistrationSocialResponse;
import com.beldarix.progress.network.vote.VoteParameters;
import com.beldarix.progress.network.vote.VoteResponse;
import com.beldarix.progress.utils.DateUtils;
import com.beldarix.progress.utils.LogUtils;
import com.beldarix.progress.utils.UriUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class CommunicationService extends Service {

    private static final String TAG = CommunicationService.class.getSimpleName();

    /**
     * One client instance shared by every handler; all network calls in this service go through
     * it.
     */
    private static BeldaRixClient sClient = BeldaRixClient.getInstance();
    /**
     * Shared session state. Every handler reads getUserInfo() for the id and hash it sends, so
     * those handlers depend on a login or registration chain having called setUserInfo first.
     */
    private static DataContext sDataContext = DataContext.getInstance();

    /**
     * Returned unchanged from onBind; LocalBinder has no members, so clients get nothing from it
     * beyond the binding itself.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The same bus that UI code posts In events to; it is registered in onCreate and unregistered
     * in onDestroy, so handlers only fire between those two calls.
     */
    private final Bus mBus = BusProvider.getInstance();

    /**
     * Polls the new-message count; its interval argument 10000 is a sixth of the 60000 given to
     * the answers updater, so message counts refresh six times as often.
     */
    private final SmartUpdater mMessagesUpdater = new SmartUpdater(10000) {
        @Override
        protected void onUpdate() {
            // Before login there is no UserInfo, and getCountNewMessages dereferences it, so the
            // tick is skipped until a user is stored.
            if(sDataContext.getUserInfo() != null)
                getCountNewMessages();
        }
    };


    /**
     * Polls the new-answer count on the longer 60000 interval.
     */
    private final SmartUpdater mAnswersUpdater = new SmartUpdater(60000) {
        @Override
        protected void onUpdate() {
            // Same guard as the messages updater: requestAnswers reads the user's id and hash, so
            // it is skipped until a user is stored.
            if(sDataContext.getUserInfo() != null)
                requestAnswers();
        }
    };

    /**
     * Created in onCreate; the bind, rebind and unbind callbacks are all handed to it.
     */
    private StableBoundServiceHelper mStableBoundServiceHelper;

    /**
     * Shared by the message updater, the RequestCountNewMessagesEvent handler and the end of the
     * login chain; it writes the count into DialogsInfo rather than posting an event.
     */
    private void getCountNewMessages() {
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.getCountNewMessages(
                userInfo.id,
                userInfo.passwordHash,
                new Callback<Integer>() {
                    @Override
                    public void success(Integer integer, Response response) {
                        // The count goes straight into DialogsInfo, so whatever reads DialogsInfo
                        // sees it without any bus event from here.
                        DataContext.getInstance().getDialogsInfo().updateCountNewMessages(integer);
                    }

                    // Failures post nothing and log nothing, so the stored count keeps its last
                    // value until a later poll or request succeeds.
                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registration comes before the updaters start so the service is already reachable on the
        // bus when polling begins.
        mBus.register(this);
        // Built here rather than as a field initializer because it takes the service instance.
        mStableBoundServiceHelper = new StableBoundServiceHelper(this);
        SPLog.v(TAG, "onCreate");

        // Starting both updaters here is harmless before login because each tick checks for a
        // stored user first.
        mMessagesUpdater.start();
        mAnswersUpdater.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        SPLog.v(TAG,"onBind");
        // Lets the helper track that a client is now bound before the binder is handed out.
        mStableBoundServiceHelper.onBind();
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        SPLog.v(TAG,"onRebind for intent " + LogUtils.logIntent(intent));
        mStableBoundServiceHelper.onRebind();
    }

    /**
     * The return value is the helper's; under Android's contract, true makes the system call
     * onRebind instead of onBind for the next client.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        SPLog.v(TAG,"onUnbind for intent " + LogUtils.logIntent(intent));
        return mStableBoundServiceHelper.onUnbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this no new In events reach the service, but Retrofit callbacks and worker threads
        // already running can still post Out events.
        mBus.unregister(this);
        SPLog.v(TAG,"onDestroy");
        // Both updaters are stopped so no further count requests are made for a destroyed service.
        mMessagesUpdater.stop();
        mAnswersUpdater.stop();
    }

    /**
     * Entry point of the login chain: success continues in parseLoginResponse, which leads to
     * level list, date and profile requests; a transport failure ends the chain with
     * LoginEvent.Out.Error.
     */
    @Subscribe
    public void onLogin(final LoginEvent.In loginEvent){
        SPLog.v(TAG, "onLogin");
        sClient.login(loginEvent.parameters, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                SPLog.v(TAG,loginResponse.toString());
                // Mail and the plain password from the request are passed along so
                // parseLoginResponse can store them for autologin; the server response only
                // carries a hash.
                parseLoginResponse(loginResponse, loginEvent.parameters.mail, loginEvent.parameters.password);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new LoginEvent.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG,retrofitError.getMessage());
            }
        });
    }

    /**
     * Maps any Retrofit failure to one of two localized strings: network errors give
     * network_error, and every other kind (HTTP status, conversion) gives unknown_error; the
     * error's own message only goes to the log.
     */
    private String retrofitErrorToString(RetrofitError retrofitError){
        if (retrofitError.isNetworkError()) {
            return getString(R.string.network_error);
        }
        return getString(R.string.unknown_error);
    }

    /**
     * Registration answers with the same LoginResponse as login and continues through the same
     * parseLoginResponse chain, so a successful registration also logs the user in and ends with
     * LoginEvent.Out.Success or Error.
     */
    @Subscribe
    public void onRegister(final RegistrationEvent event){
        SPLog.v(TAG, "onRegister " + event.parameters.toString());
        sClient.register(event.parameters, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                parseLoginResponse(loginResponse, event.parameters.mail, event.parameters.password);
                SPLog.v(TAG, loginResponse.toString());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new LoginEvent.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG,retrofitError.getMessage());
            }
        });
    }

    /**
     * On success this stores the session and moves on to the level list; LoginEvent.Out.Success is
     * not posted here but only once the profile arrives at the end of the chain.
     */
    private void parseLoginResponse(LoginResponse loginResponse, String mail, String password) {
        if(loginResponse.isSuccess()){
            // Must run before requestLevelList, because requestDate and requestProfile later read
            // the user's id and hash from DataContext.
            sDataContext.setUserInfo(new UserInfo(
                    loginResponse.user_id,
                    loginResponse.password_hash));
            // Credentials are saved as soon as the server accepts them, before the level list,
            // date and profile steps run.
            savePreferences(mail, password);
            requestLevelList();
        } else {
            mBus.post(new LoginEvent.Out.Error(loginResponse.getErrorMessage()));
            SPLog.v(TAG, loginResponse.getErrorMessage());
        }
    }

    /**
     * Stores mail-and-password autologin and clears the social login preferences, so only one
     * autologin method is kept at a time; saveSocialPreferences does the mirror image.
     */
    private void savePreferences(String mail, String password){
        LoginPreferences pref = LoginPreferences.get(this);
        pref.mail = mail;
        pref.password = password;
        pref.autologin = true;
        pref.save();

        LoginSocialPreferences prefSocial = LoginSocialPreferences.get(this);
        prefSocial.reset();
    }

    /**
     * Fetches any user's profile and goals. duringLogin marks the call made from requestDate as
     * the last login step; every other caller passes false.
     */
    private void requestProfile(final long userId, final boolean duringLogin) {
        SPLog.v(TAG, "requestProfile " + userId);
        // Captured once so that the success and failure paths compare userId against the same id
        // that was sent.
        final UserInfo userInfo = DataContext.getInstance().getUserInfo();
        // The first id is the profile being viewed and the second is the requester; they are equal
        // when loading the user's own profile.
        ProfileParameters parameter = new ProfileParameters(
                userId,
                userInfo.id,
                userInfo.passwordHash);
        sClient.profile(parameter, new Callback<ProfileResponse>() {
            @Override
            public void success(ProfileResponse profileResponse, Response response) {
                parseProfileResponse(profileResponse, userId, userInfo, duringLogin);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Errors go to LoginEvent during login and to ProfileEvents for another user's
                // profile; a failed refresh of the user's own profile outside login is only
                // logged, because nothing posted a request waiting for an answer.
                if (duringLogin) {
                    mBus.post(new LoginEvent.Out.Error(retrofitErrorToString(retrofitError)));
                } else if (userId != userInfo.id) {
                    mBus.post(new ProfileEvents.Out.Error(retrofitErrorToString(retrofitError)));
                }
                SPLog.v(TAG, "failure requestProfile");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * The own profile is stored in DataContext, while another user's profile is posted as
     * ProfileEvents.Out.Success; during login either branch is then followed by
     * LoginEvent.Out.Success.
     */
    private void parseProfileResponse(ProfileResponse profileResponse, long userId, UserInfo userInfo, boolean duringLogin) {
        if(profileResponse.isSuccess()){
            SPLog.v(TAG,profileResponse.profile.toString());
            SPLog.v(TAG, profileResponse.goals.toString());
            // Example: after login with user id 42, requestProfile(42, true) takes this branch,
            // stores profile and goals, then posts LoginEvent.Out.Success; requestProfile(7,
            // false) takes the else branch and posts ProfileEvents.
            if(userId == userInfo.id) {
                sDataContext.setProfile(profileResponse.profile);
                sDataContext.setUserGoals(profileResponse.goals);
            } else {
                // Only profiles of other users get the friendship value from the response before
                // they are posted.
                profileResponse.profile.setFriend(profileResponse.friendship);
                mBus.post(new ProfileEvents.Out.Success(profileResponse.profile, profileResponse.goals, userId));
            }
            // This is the single place LoginEvent.Out.Success is posted, so the UI sees login
            // completed only after level list, date and own profile have all loaded.
            if (duringLogin) {
                mBus.post(new LoginEvent.Out.Success());
            }
        } else {
            if (duringLogin) {
                mBus.post(new LoginEvent.Out.Error(profileResponse.getErrorMessage()));
            } else if (userId != userInfo.id) {
                mBus.post(new ProfileEvents.Out.Error(profileResponse.getErrorMessage()));
            }
        }
    }

    /**
     * Second step of the login chain; a failure here ends the chain with LoginEvent.Out.Error, and
     * success continues with requestDate.
     */
    private void requestLevelList(){
        SPLog.v(TAG, "requestLevelList ");
        sClient.getLevelList(new Callback<HashMap<Integer, LevelInfo.LevelItem>>() {
            @Override
            public void success(HashMap<Integer, LevelInfo.LevelItem> levelResponse, Response response) {
                SPLog.v(TAG, levelResponse.toString());
                // The server returns a map from an integer key to level items, which LevelInfo
                // wraps as a whole.
                sDataContext.setLevelInfo(new LevelInfo(levelResponse));
                requestDate();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new LoginEvent.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure requestLevelList");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * Pages through the feed; event.offset is sent to the server, and event.type decides how the
     * result is merged.
     */
    @Subscribe
    public void onFeedRequest(final FeedEvents.In event){
        UserInfo userInfo = sDataContext.getUserInfo();
        final FeedParameters feedParameters = new FeedParameters(userInfo.id, userInfo.passwordHash, event.offset);
        SPLog.v(TAG, "onFeedRequest " + feedParameters.toString());
        sClient.getFeeds(feedParameters, new Callback<FeedResponse>() {
            @Override
            public void success(FeedResponse feedResponse, Response response) {
                SPLog.v(TAG, feedResponse.toString());
                parseFeedResponse(feedResponse, event.type);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new FeedEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure feedRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * NEW and REFRESH replace the stored feed, and any other type appends the page via more();
     * success posts no event, as FeedInfo is updated directly.
     */
    private void parseFeedResponse(FeedResponse feedResponse, ListUpdateTypeRequest type){
        if(feedResponse.isSuccess()){
            FeedInfo feedInfo = sDataContext.getFeedInfo();
            if(type == ListUpdateTypeRequest.NEW || type == ListUpdateTypeRequest.REFRESH)
                feedInfo.refresh(feedResponse.feed);
            else
                feedInfo.more(feedResponse.feed);

        } else {
            mBus.post(new FeedEvents.Out.Error(feedResponse.getErrorMessage()));
            SPLog.v(TAG,feedResponse.getErrorMessage());
        }
    }

    @Subscribe
    public void onGoalsRequest(final GoalEvents.In event){
        SPLog.v(TAG, "onGoalsRequest " + event.parameters.toString());
        sClient.getGoals(event.parameters, new Callback<GoalResponse>() {
            @Override
            public void success(GoalResponse goalResponse, Response response) {
                SPLog.v(TAG, goalResponse.toString());
                parseGoalResponse(goalResponse, event.parameters, event.type);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new GoalEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure goalsRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * Same merge rule as the feed; the request's own type from the parameters is passed with the
     * goals so GoalsInfo receives it together with the list.
     */
    private void parseGoalResponse(GoalResponse goalResponse, GoalParameters parameters, ListUpdateTypeRequest type){
        if(goalResponse.isSuccess()){
            GoalsInfo goalsInfo = sDataContext.getGoalsInfo();
            if(type == ListUpdateTypeRequest.NEW || type == ListUpdateTypeRequest.REFRESH)
                goalsInfo.refresh(goalResponse.goals, parameters.type);
            else
                goalsInfo.more(goalResponse.goals, parameters.type);
        } else {
            mBus.post(new GoalEvents.Out.Error(goalResponse.getErrorMessage()));
            SPLog.v(TAG, goalResponse.getErrorMessage());
        }
    }

    /**
     * Loads the answers list; the answered user is event.userId, or the logged-in user when it is
     * -1.
     */
    @Subscribe
    public void onAnswersRequest(final AnswersEvents.In event){
        SPLog.v(TAG, "onAnswersRequest " + event.toString());
        UserInfo userInfo = sDataContext.getUserInfo();
        // Example: with logged-in id 42, an event userId of -1 requests answers for 42, while 7
        // requests answers for 7 still signed with 42's hash.
        long userId = event.userId == -1 ? userInfo.id : event.userId;
        AnswersParameters parameters = new AnswersParameters(userId, userInfo.id, userInfo.passwordHash, event.offset);
        sClient.getAnswers(parameters, new Callback<AnswersResponse>() {
            @Override
            public void success(AnswersResponse answersResponse, Response response) {
                SPLog.v(TAG, answersResponse.toString());
                parseAnswersResponse(answersResponse, event.type);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new AnswersEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure answersRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * Same replace-or-append rule as the feed and goals, applied to AnswerInfo.
     */
    private void parseAnswersResponse(AnswersResponse answersResponse, ListUpdateTypeRequest type){
        if(answersResponse.isSuccess()){
            AnswerInfo answerInfo = sDataContext.getAnswerInfo();
            if(type == ListUpdateTypeRequest.NEW || type == ListUpdateTypeRequest.REFRESH)
                answerInfo.refresh(answersResponse.posts);
            else
                answerInfo.more(answersResponse.posts);
        } else {
            mBus.post(new AnswersEvents.Out.Error(answersResponse.getErrorMessage()));
            SPLog.v(TAG, answersResponse.getErrorMessage());
        }
    }

    /**
     * The categories map from integer id to name is forwarded as received in the success event;
     * nothing is stored in DataContext.
     */
    @Subscribe
    public void onCategoriesRequest(final CategoriesEvents.In event){
        SPLog.v(TAG, "onCategoriesRequest");
        sClient.getGoalCategories(new Callback<HashMap<Integer, String>>() {
            @Override
            public void success(final HashMap<Integer, String> categoriesResponse, Response response) {
                SPLog.v(TAG, categoriesResponse.toString());
                mBus.post( new CategoriesEvents.Out.Success(categoriesResponse));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new CategoriesEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure answersRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    @Subscribe
    public void onUploadImageRequest(final ImageUploadEvents.In event){
        SPLog.v(TAG, "onUploadImageRequest " + event.images.toString());
        // Read on the calling thread and captured, so the worker uses the same credentials even if
        // the stored user changes mid-upload.
        final UserInfo userInfo = sDataContext.getUserInfo();

        // uploadImage returns its result directly instead of taking a Callback, so the whole loop
        // runs on a new thread; events are then posted from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Long> ids = new ArrayList<>(event.images.size());
                for (int i=0;i<event.images.size();++i) {
                    Uri image = event.images.get(i);
                    // Each content Uri is turned into a file path through UriUtils before it can
                    // be sent as a file.
                    File f = new File(UriUtils.getPath(CommunicationService.this, image));
                    try {
                        // Every file is sent with the MIME type image/jpeg whatever its real
                        // format.
                        List<HashMap<String, String>> uploadResponse = sClient.uploadImage(new TypedFile("image/jpeg", f),
                                userInfo.id, userInfo.passwordHash);

                        SPLog.v(TAG, uploadResponse.toString());
                        // The server answers with a list of maps; the new image id is taken from
                        // the "id" entry of the first map and kept in upload order.
                        ids.add(Long.parseLong(uploadResponse.get(0).get("id")));
                        // Progress is posted for every image except the last, whose completion is
                        // reported by Success instead; with three images the sequence is
                        // ImageItemUploaded(0), ImageItemUploaded(1), then Success with three ids.
                        if (i != event.images.size() - 1) {
                            mBus.post(new ImageUploadEvents.Out.ImageItemUploaded(i));
                        }
                    } catch (RetrofitError e) {
                        SPLog.v(TAG, e.getMessage());
                        mBus.post(new ImageUploadEvents.Out.Error(retrofitErrorToString(e)));
                        return;
                    }
                }
                // Reached only when every upload succeeded; an empty image list gives Success with
                // an empty id list straight away.
                mBus.post(new ImageUploadEvents.Out.Success(ids));
            }
        }).start();
    }

    @Subscribe
    public void onNewGoalCreateRequest(NewGoalEvents.In event) {
        SPLog.v(TAG, "onNewGoalCreateRequest");
        final UserInfo userInfo = sDataContext.getUserInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Synchronous call, hence the thread; only the user's id and hash are passed here,
                // and a null result is reported as unknown_error.
                NewGoalResponse newGoalResponse = sClient.createGoal(
                        userInfo.id, userInfo.passwordHash);
                if (newGoalResponse == null) {
                    mBus.post(new NewGoalEvents.Out.Error(getString(R.string.unknown_error)));
                } else if (newGoalResponse.isSuccess()) {
                    mBus.post(new NewGoalEvents.Out.Success(newGoalResponse.goal_id));
                    // Success is posted first, then the own profile is reloaded so the user's
                    // goals in DataContext include the new goal; that reload's errors are only
                    // logged.
                    requestProfile(userInfo.id, false);
                } else {
                    mBus.post(new NewGoalEvents.Out.Error(newGoalResponse.getErrorMessage()));
                }
            }
        }).start();
    }

    @Subscribe
    public void onEditGoalRequest(EditGoalEvents.In event) {
        SPLog.v(TAG, "onEditGoalRequest");
        final UserInfo userInfo = sDataContext.getUserInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Synchronous like createGoal, with the same null, success and error handling.
                EditGoalResponse editGoalResponse = sClient.editGoal(
                        userInfo.id, userInfo.passwordHash);
                if (editGoalResponse == null) {
                    mBus.post(new EditGoalEvents.Out.Error(getString(R.string.unknown_error)));
                } else if (editGoalResponse.isSuccess()) {
                    mBus.post(new EditGoalEvents.Out.Success());
                    // Reloads the own profile so the stored goal list reflects the edit; Success
                    // has already been posted before this starts.
                    requestProfile(userInfo.id, false);
                } else {
                    mBus.post(new EditGoalEvents.Out.Error(editGoalResponse.getErrorMessage()));
                }
            }
        }).start();
    }

    /**
     * Loads one goal with its blog and posts both on success; the response's own status is not
     * checked on this path.
     */
    @Subscribe
    public void onGoalRequest(final GoalItemEvents.In event){
        SPLog.v(TAG, "onGoalRequest id=" + event.id);
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.getGoal(event.id, userInfo.id, userInfo.passwordHash, new Callback<FullGoalResponse>() {
            @Override
            public void success(FullGoalResponse fullGoalResponse, Response response) {
                SPLog.v(TAG, fullGoalResponse.toString());
                mBus.post(new GoalItemEvents.Out.Success(fullGoalResponse.goal, fullGoalResponse.blog));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new GoalItemEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure onGoalRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * Comments for one post are forwarded directly to the listener without being stored.
     */
    @Subscribe
    public void onCommentsRequest(final CommentsEvents.In event){
        SPLog.v(TAG, "onCommentsRequest id=" + event.postId);
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.getComments(event.postId, userInfo.id, userInfo.passwordHash, new Callback<CommentsResponse>() {
            @Override
            public void success(CommentsResponse commentsResponse, Response response) {
                SPLog.v(TAG, commentsResponse.toString());
                mBus.post(new CommentsEvents.Out.Success(commentsResponse.comments));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new CommentsEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure onCommentsRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * The vote parameters travel with the request so that parseVoteResponse can return them to the
     * listener.
     */
    @Subscribe
    public void onVoteChangedRequest(final VoteEvents.In event){
        SPLog.v(TAG, "onVoteChangedRequest " + event.toString());
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.changeVote(event.parameters, userInfo.id, userInfo.passwordHash, new Callback<VoteResponse>() {
            @Override
            public void success(VoteResponse voteResponse, Response response) {
                SPLog.v(TAG, voteResponse.toString());
                parseVoteResponse(voteResponse, event.parameters);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new VoteEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure onCommentsRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * Success echoes the original VoteParameters, which lets the listener tell which vote was
     * confirmed.
     */
    private void parseVoteResponse(VoteResponse voteResponse, VoteParameters voteParameters){
        if(voteResponse.isSuccess()){
            mBus.post(new VoteEvents.Out.Success(voteParameters));
        } else {
            mBus.post(new VoteEvents.Out.Error(voteResponse.getErrorMessage()));
        }
    }

    /**
     * Adds a post; the result carries the server-assigned post id and text.
     */
    @Subscribe
    public void onPostRequest(final PostEvents.In event){
        SPLog.v(TAG, "onPostRequest " + event.parameters.toString());
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.addPost(event.parameters, userInfo.id, userInfo.passwordHash, new Callback<PostResponse>() {
            @Override
            public void success(PostResponse postResponse, Response response) {
                SPLog.v(TAG, postResponse.toString());
                parsePostResponse(postResponse, event.parameters);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new PostEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure onCommentsRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * The server's post_id and text are posted rather than the submitted parameters, so the
     * listener shows what the server stored.
     */
    private void parsePostResponse(PostResponse postResponse, PostParameters postParameters){
        if(postResponse.isSuccess()){
            mBus.post(new PostEvents.Out.Success(postResponse.post_id, postResponse.text));
        } else {
            mBus.post(new PostEvents.Out.Error(postResponse.getErrorMessage()));
        }
    }

    /**
     * Images are deleted one at a time on a worker thread because deleteImage is synchronous; the
     * first rejection or transport failure posts Error and stops the loop, leaving later ids
     * untouched.
     */
    @Subscribe
    public void onDeleteImageRequest(final ImageDeleteEvents.In event){
        SPLog.v(TAG, "onDeleteImageRequest " + event.imagesIds.toString());
        final UserInfo userInfo = sDataContext.getUserInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Long id : event.imagesIds) {
                    try {
                        RemoveResponse removeResponse = sClient.deleteImage(id,
                                userInfo.id, userInfo.passwordHash);
                        // A server refusal stops the loop just like a transport error, so Success
                        // always means every listed id was removed; an empty list posts Success
                        // immediately.
                        if (!removeResponse.isSuccess()) {
                            mBus.post(new ImageDeleteEvents.Out.Error(removeResponse.getErrorMessage()));
                            return;
                        }
                    } catch (RetrofitError e) {
                        mBus.post(new ImageDeleteEvents.Out.Error(retrofitErrorToString(e)));
                        return;
                    }

                }
                mBus.post(new ImageDeleteEvents.Out.Success());
            }
        }).start();
    }

    @Subscribe
    public void onDeleteGoal(final DeleteGoalEvents.In event) {
        SPLog.v(TAG, "onDeleteGoal " + event.goalId);
        final UserInfo userInfo = sDataContext.getUserInfo();
        // Asynchronous delete; the user info is captured as final because the success callback
        // reuses its id for the profile reload.
        sClient.deleteGoal(event.goalId, userInfo.id, userInfo.passwordHash, new Callback<DeleteGoalResponse>() {
            @Override
            public void success(DeleteGoalResponse deleteGoalResponse, Response response) {
                SPLog.v(TAG, deleteGoalResponse.toString());
                if (deleteGoalResponse.isSuccess()) {
                    // requestProfile is asynchronous, so Success is posted before the reloaded
                    // goal list reaches DataContext.
                    requestProfile(userInfo.id, false);
                    mBus.post(new DeleteGoalEvents.Out.Success());
                } else {
                    mBus.post(new DeleteGoalEvents.Out.Error(deleteGoalResponse.getErrorMessage()));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new DeleteGoalEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure onDeleteGoal");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    @Subscribe
    public void onDialogsRequest(DialogsEvents.In event){
        // Requests started through the bus always report errors; the flag exists for callers that
        // want a silent refresh.
        requestDialogs(true);
    }
    /**
     * Loads all dialogs into DialogsInfo; notifyAboutError decides whether failures are posted as
     * DialogsEvents.Out.Error or only logged.
     */
    private void requestDialogs(final boolean notifyAboutError){
        SPLog.v(TAG, "onDialogsRequest");
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.getAllDialogs(userInfo.id, userInfo.passwordHash, new Callback<AllDialogsResponse>() {
            @Override
            public void success(AllDialogsResponse allDialogsResponse, Response response) {
                SPLog.v(TAG, allDialogsResponse.toString());
                parseDialogsResponse(allDialogsResponse, notifyAboutError);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (notifyAboutError) {
                    mBus.post(new DialogsEvents.Out.Error(retrofitErrorToString(retrofitError)));
                }
                SPLog.v(TAG, "failure onDialogsRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * Success replaces the whole dialog list in DialogsInfo; no success event is posted.
     */
    private void parseDialogsResponse(AllDialogsResponse allDialogsResponse, boolean notifyAboutError){
        if(allDialogsResponse.isSuccess()){
            DialogsInfo dialogsInfo = sDataContext.getDialogsInfo();
            dialogsInfo.refresh(allDialogsResponse.dialogs);
        } else {
            if (notifyAboutError) {
                mBus.post(new DialogsEvents.Out.Error(allDialogsResponse.getErrorMessage()));
            }
            SPLog.v(TAG,allDialogsResponse.getErrorMessage());
        }
    }

    /**
     * Loads the conversation with event.userId and answers with a bus event rather than storing
     * it.
     */
    @Subscribe
    public void onMessagesRequest(final MessagesEvents.In event){
        SPLog.v(TAG, "onMessagesRequest " + event.userId);
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.getMessages(event.userId, userInfo.id, userInfo.passwordHash, new Callback<MessagesResponse>() {
            @Override
            public void success(MessagesResponse messagesResponse, Response response) {
                SPLog.v(TAG, messagesResponse.toString());
                parseMessagesResponse(messagesResponse, event.userId);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new MessagesEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure onMessagesRequest");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * The other user's id is included in Success so a listener can match the messages to the open
     * conversation.
     */
    private void parseMessagesResponse(MessagesResponse messagesResponse, long userId){
        if(messagesResponse.isSuccess()){
            mBus.post(new MessagesEvents.Out.Success(userId, messagesResponse.messages));
        } else {
            mBus.post(new MessagesEvents.Out.Error(messagesResponse.getErrorMessage()));
            SPLog.v(TAG, messagesResponse.getErrorMessage());
        }
    }

    @Subscribe
    public void onSendMessage(final NewMessageEvents.In event){
        SPLog.v(TAG, "onSendMessage " + event.toString());
        UserInfo userInfo = sDataContext.getUserInfo();
        // Sends to event.userId signed with the logged-in user's id and hash; the result is
        // handled in parseSendMessagesResponse.
        sClient.sendMessage(event.userId, event.message, userInfo.id, userInfo.passwordHash, new Callback<SendMessageResponse>() {
            @Override
            public void success(SendMessageResponse sendMessageResponse, Response response) {
                SPLog.v(TAG, sendMessageResponse.toString());
                parseSendMessagesResponse(sendMessageResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new NewMessageEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure onSendMessage");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    /**
     * Only the first element of the returned msg list is posted, as the sent message.
     */
    private void parseSendMessagesResponse(SendMessageResponse sendMessageResponse){
        if(sendMessageResponse.isSuccess()){
            mBus.post(new NewMessageEvents.Out.Success(sendMessageResponse.msg.get(0)));
        } else {
            mBus.post(new NewMessageEvents.Out.Error(sendMessageResponse.getErrorMessage()));
            SPLog.v(TAG,sendMessageResponse.getErrorMessage());
        }
    }

    /**
     * The subscription type is echoed back in Success so the listener knows which change was
     * applied.
     */
    @Subscribe
    public void onSubscriptionChange(final SubscribeEvents.In event){
        SPLog.v(TAG, "onSubscriptionChange " + event.toString());
        final UserInfo userInfo = sDataContext.getUserInfo();
        sClient.changeSubscription(event.type, event.goalId, userInfo.id, userInfo.passwordHash, new Callback<EmptyResponse>() {
            @Override
            public void success(EmptyResponse emptyResponse, Response response) {
                SPLog.v(TAG, emptyResponse.toString());
                if(emptyResponse.isSuccess()){
                    mBus.post(new SubscribeEvents.Out.Success(event.type));
                } else {
                    mBus.post(new SubscribeEvents.Out.Error(emptyResponse.getErrorMessage()));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new SubscribeEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG,"failure onSubscriptionChange");
                SPLog.v(TAG,retrofitError.getMessage());
            }
        });

    }

    /**
     * Lets UI code ask for a fresh new-answer count outside the updater's schedule.
     */
    @Subscribe
    public void onGetCountNewAnswers(AnswersEvents.CountNew.In event){
        SPLog.v(TAG, "onGetCountNewAnswers");
        requestAnswers();
    }

    /**
     * Despite the name this fetches only the count of new answers, not the list, and stores it in
     * AnswerInfo; it runs from the updater, the bus handler and the end of the login chain.
     */
    private void requestAnswers(){
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.getCountNewAnswers(userInfo.id, userInfo.passwordHash, new Callback<CountNewAnswersResponse>() {
            @Override
            public void success(CountNewAnswersResponse countNewAnswersResponse, Response response) {
                SPLog.v(TAG, countNewAnswersResponse.toString());
                // An unsuccessful status is ignored and the stored count stays as it was.
                if(countNewAnswersResponse.isSuccess()){
                    DataContext.getInstance().getAnswerInfo().setCountNewAnswers(countNewAnswersResponse.count_answers);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                SPLog.v(TAG, "failure onGetCountNewAnswers");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    @Subscribe
    public void onProfileRequest(ProfileEvents.In event) {
        // Always false here, so results follow the non-login routing in requestProfile.
        requestProfile(event.userId, false);
    }

    /**
     * The friendship change type is echoed back on success, matching how subscription changes
     * report.
     */
    @Subscribe
    public void onChangeFriendship(final FriendsEvents.In event) {
        SPLog.v(TAG, "onChangeFriendship " + event.toString());
        UserInfo userInfo = sDataContext.getUserInfo();
        sClient.changeFriendship(event.type, event.userId, userInfo.id, userInfo.passwordHash, new Callback<EmptyResponse>() {
            @Override
            public void success(EmptyResponse emptyResponse, Response response) {
                SPLog.v(TAG, emptyResponse.toString());
                if(emptyResponse.isSuccess()){
                    mBus.post(new FriendsEvents.Out.Success(event.type));
                } else {
                    mBus.post(new FriendsEvents.Out.Error(emptyResponse.getErrorMessage()));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new FriendsEvents.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG,"failure onChangeFriendship");
                SPLog.v(TAG,retrofitError.getMessage());
            }
        });
    }

    /**
     * Social registration branches three ways in parseSocialLoginResponse: success continues the
     * login chain, a "redirect" status asks the UI to continue, and anything else is an error.
     */
    @Subscribe
    public void onRegisterSocial(final RegistrationSocialEvent event){
        SPLog.v(TAG, "onRegister " + event.parameters.toString());
        sClient.registerSocial(event.parameters, new Callback<RegistrationSocialResponse>() {
            @Override
            public void success(RegistrationSocialResponse registrationSocialResponse, Response response) {
                parseSocialLoginResponse(
                        registrationSocialResponse,
                        event.parameters.provider,
                        event.parameters.accessToken,
                        event.parameters.accessTokenSecret,
                        event.parameters.className);
                SPLog.v(TAG, registrationSocialResponse.toString());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new LoginEvent.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG,retrofitError.getMessage());
            }
        });
    }

    /**
     * On success this stores the session and social tokens and continues with the level list
     * exactly like mail login.
     */
    private void parseSocialLoginResponse(RegistrationSocialResponse registrationSocialResponse,
                                          RegistrationSocialParameters.Provider provider,
                                          String accessToken,
                                          String accessTokenSecret,
                                          String className) {
        if (registrationSocialResponse.isSuccess()) {
            sDataContext.setUserInfo(new UserInfo(
                    registrationSocialResponse.user_id,
                    registrationSocialResponse.password_hash));
            saveSocialPreferences(provider, accessToken, accessTokenSecret);
            requestLevelList();
        } else if(registrationSocialResponse.status.equals("redirect")) {
                mBus.post(new LoginEvent.Out.Redirect(provider, accessToken, accessTokenSecret, className));
                SPLog.v(TAG, "Redirect");
        } else {
            mBus.post(new LoginEvent.Out.Error(registrationSocialResponse.getErrorMessage()));
            SPLog.v(TAG, registrationSocialResponse.getErrorMessage());
        }
    }

    /**
     * Stores the social provider as a string along with its tokens and turns on autologin, then
     * clears mail-and-password preferences so only one autologin method remains.
     */
    private void saveSocialPreferences(RegistrationSocialParameters.Provider provider, String accessToken, String accessTokenSecret){
        LoginSocialPreferences pref = LoginSocialPreferences.get(this);
        pref.provider =RegistrationSocialParameters.providerToString(provider);
        pref.accessToken = accessToken;
        pref.accessTokenSecret = accessTokenSecret;
        pref.autologin = true;
        pref.save();

        LoginPreferences prefLogin = LoginPreferences.get(this);
        prefLogin.reset();
    }

    /**
     * Third step of the login chain: the server date sets the clock offset before the profile is
     * loaded.
     */
    private void requestDate(){
        SPLog.v(TAG, "requestDate ");
        sClient.getDate(new Callback<String>() {
            @Override
            public void success(final String result, Response response) {
                SPLog.v(TAG, result);
                // DateUtils derives the offset between the server time and the device clock from
                // the returned string, and it is stored in DataContext for later date handling.
                DataContext.getInstance().setTimeDelta(DateUtils.getTimeDelta(result));
                final UserInfo userInfo = sDataContext.getUserInfo();
                // duringLogin true makes the profile result finish the chain by posting
                // LoginEvent.Out.Success or Error.
                requestProfile(userInfo.id, true);
                // Both counts are fetched right away instead of waiting for the first updater tick
                // after login.
                getCountNewMessages();
                requestAnswers();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mBus.post(new LoginEvent.Out.Error(retrofitErrorToString(retrofitError)));
                SPLog.v(TAG, "failure requestDate");
                SPLog.v(TAG, retrofitError.getMessage());
            }
        });
    }

    @Subscribe
    public void onRequestCountNewMessages(RequestCountNewMessagesEvent event) {
        SPLog.v(TAG, "onRequestCountNewMessages");
        getCountNewMessages();
    }

    /**
     * Empty binder type; bound clients receive it from onBind but it exposes no way to reach the
     * service.
     */
    public class LocalBinder extends Binder {

    }
}
