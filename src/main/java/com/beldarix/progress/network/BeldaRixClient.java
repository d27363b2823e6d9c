/*
 * Wraps the goal-tracking server's API for the app. Most calls build a Retrofit interface from one
 * shared RestAdapter rooted at the API path and pass the caller's Callback through, so results
 * arrive asynchronously. Goal creation and editing work differently: they read the
 * GoalWizardContext or GoalEditContext singleton into an ordered form body, post it on the calling
 * thread with Apache HttpClient, and parse the JSON with Gson, returning null on any failure. The
 * date and unread-message calls run raw GETs on a new thread and post results back through a
 * Handler made on the calling thread, so that thread needs a Looper. The server root comes from
 * the progress.api.root system property when it is set.
 */
package com.beldarix.progress.network;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldarix.progress.app.SPLog;
import com.beldarix.progress.app.events.communication.FriendsEvents;
import com.beldarix.progress.app.events.communication.SubscribeEvents;
import com.beldarix.progress.data.GoalEditContext;
import com.beldarix.progress.data.GoalWizardContext;
import com.beldarix.progress.data.LevelInfo;
import com.beldarix.progress.network.answers.AnswersParameters;
import com.beldarix.progress.network.answers.AnswersRequest;
import com.beldarix.progress.network.answers.AnswersResponse;
import com.beldarix.progress.network.answers.CountNewAnswersRequest;
import com.beldarix.progress.network.answers.CountNewAnswersResponse;
import com.beldarix.progress.network.base.EmptyResponse;
import com.beldarix.progress.network.comments.CommentsRequest;
import com.beldarix.progress.network.comments.CommentsResponse;
import com.beldarix.progress.network.feed.FeedParameters;
import com.beldarix.progress.network.feed.FeedRequest;
import com.beldarix.progress.network.feed.FeedResponse;
import com.beldarix.progress.network.goals.CategoriesRequest;
import com.beldarix.progress.network.goals.DeleteGoalRequest;
import com.beldarix.progress.network.goals.DeleteGoalResponse;
import com.beldarix.progress.network.goals.EditGoalResponse;
import com.beldarix.progress.network.goals.FullGoalRequest;
import com.beldarix.progress.network.goals.FullGoalResponse;
import com.beldarix.progress.network.goals.GoalParameters;
import com.beldarix.progress.network.goals.GoalRequest;
import com.beldarix.progress.network.goals.GoalResponse;
import com.beldarix.progress.network.goals.NewGoalResponse;
import com.beldarix.progress.network.goals.SubscriptionRequest;
import com.beldarix.progress.network.images.RemoveRequest;
import com.beldarix.progress.network.images.RemoveResponse;
import com.beldarix.progress.network.images.UploadRequest;
import com.beldarix.progress.network.login.LoginParameters;
import com.beldarix.progress.network.login.LoginRequest;
import com.beldarix.progress.network.login.LoginResponse;
import com.beldarix.progress.network.messages.AllDialogsRequest;
import com.beldarix.progress.network.messages.AllDialogsResponse;
import com.beldarix.progress.network.messages.MessagesRequest;
import com.beldarix.progress.network.messages.MessagesResponse;
import com.beldarix.progress.network.messages.SendMessageRequest;
import com.beldarix.progress.network.messages.SendMessageResponse;
import com.beldarix.progress.network.post.PostParameters;
import com.beldarix.progress.network.post.PostRequest;
import com.beldarix.progress.network.post.PostResponse;
import com.beldarix.progress.network.profile.FriendsRequest;
import com.beldarix.progress.network.profile.LevelListRequest;
import com.beldarix.progress.network.profile.ProfileParameters;
import com.beldarix.progress.network.profile.ProfileRequest;
import com.beldarix.progress.network.profile.ProfileResponse;
import com.beldarix.progress.network.registration.RegistrationParameters;
import com.beldarix.progress.network.registration.RegistrationRequest;
import com.beldarix.progress.network.registration.RegistrationSocialParameters;
import com.beldarix.progress.network.registration.RegistrationSocialRequest;
import com.beldarix.progress.network.registration.RegistrationSocialResponse;
import com.beldarix.progress.network.vote.VoteChangeRequest;
import com.beldarix.progress.network.vote.VoteParameters;
import com.beldarix.progress.network.vote.VoteResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class BeldaRixClient {

    public static final String TAG = BeldaRixClient.class.getSimpleName();
    /**
     * Read once at class load, so the system property must be set before this class is first used;
     * every endpoint here is built from this root.
     */
    private static final String API_ROOT = System.getProperty("progress.api.root", "http://goals-site.example");
    /**
     * Used for Retrofit and the two raw GETs. executeRequest instead joins API_ROOT with a urlPart
     * that itself starts with "api/", which reaches the same prefix.
     */
    private static final String API_URL = API_ROOT + "/api";
    /**
     * Created on the first getInstance call; later calls return the same object and its adapter.
     */
    private static BeldaRixClient instance = null;
    /**
     * Built once in the constructor. Each method creates a fresh interface proxy from it per call
     * rather than caching one.
     */
    private RestAdapter mAdapter;

    public static BeldaRixClient getInstance() {
        // The first call builds the client; after that the stored instance is reused.
        if (instance == null) {
            instance = new BeldaRixClient();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get a client.
     */
    private BeldaRixClient() {
        mAdapter = new RestAdapter.Builder().setServer(API_URL).build();
    }

    /**
     * A picture's address as its load site writes it; with the server setting given, the same
     * path under the setting's root, where that server serves the pictures.
     */
    public static String imageUrl(String written) {
        return System.getProperty("progress.api.root") == null ? written
                : API_ROOT + written.substring(written.indexOf('/', "http://".length()));
    }

    public void login(LoginParameters parameters, Callback<LoginResponse> cb) {
        LoginRequest loginRequest = mAdapter.create(LoginRequest.class);
        // Sends mail and password; the answer, or the error, reaches cb on Retrofit's callback
        // path.
        loginRequest.login(parameters.mail, parameters.password, cb);
    }

    public void profile(ProfileParameters parameters, Callback<ProfileResponse> cb) {
        ProfileRequest profileRequest = mAdapter.create(ProfileRequest.class);
        // Passes literal zeros for the two middle arguments; the viewer's id and hash go last.
        profileRequest.profileFull(parameters.id, 0,
                                   0,
                                   parameters.myId, parameters.passwordHash, cb);
    }

    public void register(RegistrationParameters parameters, Callback<LoginResponse> cb) {
        RegistrationRequest registrationRequest = mAdapter.create(RegistrationRequest.class);
        registrationRequest.register(parameters.username, parameters.mail, parameters.password, cb);
    }

    public void getFeeds(FeedParameters parameters, Callback<FeedResponse> cb) {
        FeedRequest feedRequest = mAdapter.create(FeedRequest.class);
        feedRequest.getFeed(parameters.userId, parameters.passwordHash, parameters.offset, cb);
    }

    public void getGoals(GoalParameters parameters, Callback<GoalResponse> cb) {
        GoalRequest goalRequest = mAdapter.create(GoalRequest.class);
        // The type enum travels as the string that GoalParameters.typeToString gives; offset pages
        // through the list.
        goalRequest
                .getGoals(GoalParameters.typeToString(parameters.type), parameters.offset, cb);
    }

    /**
     * The level table comes back keyed by Integer level.
     */
    public void getLevelList(Callback<HashMap<Integer, LevelInfo.LevelItem>> cb) {
        LevelListRequest levelListRequest = mAdapter.create(LevelListRequest.class);
        levelListRequest.getLevelList(cb);
    }

    public void getAnswers(AnswersParameters parameters, Callback<AnswersResponse> cb) {
        AnswersRequest answersRequest = mAdapter.create(AnswersRequest.class);
        answersRequest.getAnswers(parameters.userId, parameters.myId, parameters.passwordHash,
                                  parameters.offset, cb);
    }

    public void getGoalCategories(Callback<HashMap<Integer, String>> cb) {
        CategoriesRequest categoriesRequest = mAdapter.create(CategoriesRequest.class);
        categoriesRequest.getCategories(cb);
    }

    public List<HashMap<String, String>> uploadImage(TypedFile file, long userId,
                                                     String passwordHash) {
        // Returns the server's answer directly, so the calling thread blocks until the upload
        // finishes.
        UploadRequest uploadRequest = mAdapter.create(UploadRequest.class);
        return uploadRequest.uploadImage(file, userId, passwordHash);
    }

    // Blocking call; returns null if the request fails
    public NewGoalResponse createGoal(long myId, String passwordHash) {
        // The body comes from the GoalWizardContext singleton, so the wizard must be complete
        // before this is called.
        Map<String, String> postParameters = formNewGoalBody(myId, passwordHash);
        // A relative path; executeRequest puts API_ROOT and "/" in front of it.
        return executeRequest("api/goal/createGoal/", postParameters, NewGoalResponse.class);
    }

    private Map<String, String> formNewGoalBody(long myId, String passwordHash) {
        // LinkedHashMap keeps insertion order, so the fields are posted, and logged, in the order
        // they are put here.
        Map<String, String> body = new LinkedHashMap<String, String>();
        GoalWizardContext wizardContext = GoalWizardContext.getInstance();
        body.put("Goal[category]", String.valueOf(wizardContext.getCategoryCode()));
        body.put("Goal[descr]", wizardContext.getGoal().description);
        body.put("Goal[name]", wizardContext.getGoal().name);
        body.put("Goal[privacy]", wizardContext.getPrivacy());

        // Every stage is new on the server, so each one is indexed by its list position under
        // "new". Example: two stages give Goal[steps][new][0] and Goal[steps][new][1], each with a
        // matching steps_descr entry.
        for (int i = 0; i < wizardContext.getStages().size(); i++) {
            body.put(String.format("Goal[steps][new][%d]", i),
                     wizardContext.getStages().get(i).name);
            body.put(String.format("Goal[steps_descr][new][%d]", i),
                     wizardContext.getStages().get(i).description);
        }

        // Tags are indexed from 0 in list order.
        for (int i = 0; i < wizardContext.getLabels().size(); i++)
            body.put(String.format("Goal[tags][%d]", i), wizardContext.getLabels().get(i));

        // formImageString returns null for no images, and TextUtils.isEmpty treats null as empty,
        // so the images key is left out rather than sent blank.
        String imagesString = formImageString(wizardContext.getImagesIds());
        if (!TextUtils.isEmpty(imagesString)) {
            body.put("Goal[images]", imagesString);
        }

        // Credentials go last so they trail the goal fields in the posted order.
        body.put("my_id", String.valueOf(myId));
        body.put("password_hash", passwordHash);

        // The copy without password_hash is only for the log line; the returned body still carries
        // the hash.
        Map<String, String> loggedBody = new LinkedHashMap<String, String>(body);
        loggedBody.remove("password_hash");
        SPLog.v("CommunicationService", "formNewBodyParameters " + loggedBody.toString());
        return body;
    }

    private <T> T executeRequest(String urlPart, Map<String, String> postParameters,
                                 Class<T> responseClass) {
        // Each request gets its own client. The catch-all below turns network, encoding and JSON
        // errors alike into a null result.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(API_ROOT + "/" + urlPart);
        List<NameValuePair> nameValuePairs = mapToNameValuePairs(postParameters);

        T resp = null;
        try {
            // The pairs are form-encoded as UTF-8, so non-ASCII names, descriptions and tags
            // survive.
            UrlEncodedFormEntity req = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            post.setEntity(req);

            HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            Gson gson = new Gson();
            // The whole body is read as text and mapped onto responseClass; a body that does not
            // parse as that JSON throws and ends in the catch.
            resp = gson.fromJson(EntityUtils.toString(resEntity), responseClass);
        } catch (Exception e) {
            // The failure is only logged, and resp stays null for the caller.
            SPLog.v(TAG, e.toString());
        }
        return resp;
    }

    private List<NameValuePair> mapToNameValuePairs(Map<String, String> postParameters) {
        // Capacity is set to the map size. Iteration follows the map's own order, so a
        // LinkedHashMap body keeps its field order on the wire.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(postParameters.size());
        Iterator<String> itKeys = postParameters.keySet().iterator();
        while (itKeys.hasNext()) {
            String k = itKeys.next();
            String v = postParameters.get(k);
            NameValuePair pair = new BasicNameValuePair(k, v);
            nameValuePairs.add(pair);
        }
        return nameValuePairs;
    }

    private String formImageString(List<Long> imagesIds) {
        String imagesString = null;
        // Null for a null or empty list; one id gives its plain string; several ids are joined
        // with '|'.
        if (imagesIds != null && !imagesIds.isEmpty()) {
            if (imagesIds.size() == 1) {
                imagesString = String.valueOf(imagesIds.get(0));
            } else {
                imagesString = "";
                // Every id but the last gets a trailing '|', and the last is added bare, so there
                // is no trailing separator. Example: [5, 7, 9] becomes "5|7|9".
                for (int i = 0; i < imagesIds.size() - 1; i++) {
                    imagesString += String.valueOf(imagesIds.get(i)) + '|';
                }
                imagesString += String.valueOf(imagesIds.get(imagesIds.size() - 1));
            }
        }
        return imagesString;
    }

    /**
     * Blocking like createGoal, and it reads the GoalEditContext singleton, which must hold the
     * goal being edited.
     */
    public EditGoalResponse editGoal(long userId, String passwordHash) {
        Map<String, String> postParameters = formEditGoalBody(userId, passwordHash);
        return executeRequest("api/goal/editGoal/", postParameters, EditGoalResponse.class);
    }

    private Map<String, String> formEditGoalBody(long myId, String passwordHash) {
        Map<String, String> body = new LinkedHashMap<String, String>();
        GoalEditContext editContext = GoalEditContext.getInstance();

        // The goal's id goes first and selects which goal the server changes.
        body.put("id", String.valueOf(editContext.getGoal().id));
        body.put("Goal[category]", String.valueOf(editContext.getCategoryCode()));
        body.put("Goal[descr]", editContext.getGoal().description);
        body.put("Goal[name]", editContext.getGoal().name);
        body.put("Goal[privacy]", editContext.getPrivacy());

        // stages without a server id (-1) are sent as "new" with a sequential local index
        int fakeId = 0;
        String order = "";
        for (GoalEditContext.GoalItem stage : editContext.getStages()) {
            // Stages that already have a server id keep it under "old". Example: stage ids 12, -1,
            // 15, -1 become old-12, new-0, old-15, new-1.
            String oldOrNew = stage.id == -1L ? "new" : "old";
            long stageId = stage.id == -1L ?
                    fakeId++ : stage.id;
            String status = stage.finished ? "completed" : "active";

            body.put(String.format("Goal[steps][%s][%d]", oldOrNew, stageId), stage.name);
            body.put(String.format("Goal[steps_descr][%s][%d]", oldOrNew, stageId),
                     stage.description);
            // The status key carries only the id, with no old/new part.
            body.put(String.format("Goal[steps_status][%d]", stageId), status);
            // Builds the server-side order in list order, each entry followed by '|'. For the
            // example above this gives "old-12|new-0|old-15|new-1|".
            order += oldOrNew + '-' + stageId + '|';
        }
        // Drops the final '|'. With no stages the string stays empty and steps_order is left out.
        if (!TextUtils.isEmpty(order)) {
            body.put("Goal[steps_order]", order.substring(0, order.length() - 1));
        }

        for (int i = 0; i < editContext.getLabels().size(); i++)
            body.put(String.format("Goal[tags][%d]", i), editContext.getLabels().get(i));

        String imagesString = formImageString(editContext.getImagesIds());
        if (!TextUtils.isEmpty(imagesString)) {
            body.put("Goal[images]", imagesString);
        }

        body.put("my_id", String.valueOf(myId));
        body.put("password_hash", passwordHash);

        // Always sent with value "1" on edits; the new-goal body never has it.
        body.put("edit_steps", "1");

        // As in formNewGoalBody, only the logged copy loses password_hash.
        Map<String, String> loggedBody = new LinkedHashMap<String, String>(body);
        loggedBody.remove("password_hash");
        SPLog.v("CommunicationService", "formEditGoalBody " + loggedBody.toString());
        return body;
    }

    public void getGoal(long goalId, long id, String passwordHash,
                        Callback<FullGoalResponse> cb) {
        FullGoalRequest fullGoalRequest = mAdapter.create(FullGoalRequest.class);
        // goalId picks the goal; id and passwordHash identify the viewer.
        fullGoalRequest.getGoal(goalId, id, passwordHash, cb);
    }

    public void getComments(long postId, long id, String passwordHash,
                            Callback<CommentsResponse> cb) {
        CommentsRequest commentsRequest = mAdapter.create(CommentsRequest.class);
        // Comments are fetched per post, with the viewer's credentials.
        commentsRequest.getComments(postId, id, passwordHash, cb);
    }

    public void changeVote(VoteParameters voteParameters, long id, String passwordHash,
                           Callback<VoteResponse> cb) {
        VoteChangeRequest voteChangeRequest = mAdapter.create(VoteChangeRequest.class);
        // The vote kind goes as the string from voteTypeToString; objId and type name what is
        // voted on.
        voteChangeRequest
                .changeVote(voteParameters.objId, voteParameters.type,
                            VoteParameters.voteTypeToString(voteParameters.voteType),
                            id, passwordHash, cb);
    }

    public void addPost(PostParameters postParameters, long id, String passwordHash,
                        Callback<PostResponse> cb) {
        PostRequest postRequest = mAdapter.create(PostRequest.class);
        // The literal "goal" is always sent as the third argument, next to the goal and post ids.
        postRequest.addPost(postParameters.message, postParameters.goalId, "goal",
                            postParameters.postId, id, passwordHash, cb);
    }

    public RemoveResponse deleteImage(long imageId, long id, String passwordHash) {
        RemoveRequest removeRequest = mAdapter.create(RemoveRequest.class);
        // Returns the answer directly, so this blocks the calling thread like uploadImage.
        return removeRequest.delete(imageId, id, passwordHash);
    }

    public void deleteGoal(long goalId, long id, String passwordHash,
                           Callback<DeleteGoalResponse> cb) {
        DeleteGoalRequest deleteGoalRequest = mAdapter.create(DeleteGoalRequest.class);
        // Deletion result arrives through cb.
        deleteGoalRequest.delete(goalId, id, passwordHash, cb);
    }

    public void getAllDialogs(long id, String passwordHash, Callback<AllDialogsResponse> cb) {
        AllDialogsRequest allDialogsRequest = mAdapter.create(AllDialogsRequest.class);
        // Lists every dialog of the signed-in user.
        allDialogsRequest.dialogs(id, passwordHash, cb);
    }

    public void getMessages(long friendId, long id, String passwordHash,
                            Callback<MessagesResponse> cb) {
        MessagesRequest messagesRequest = mAdapter.create(MessagesRequest.class);
        // friendId picks the conversation to load.
        messagesRequest.messages(friendId, id, passwordHash, cb);
    }

    public void sendMessage(long friendId, String text, long id, String passwordHash,
                            Callback<SendMessageResponse> cb) {
        SendMessageRequest sendMessageRequest = mAdapter.create(SendMessageRequest.class);
        // The text is sent to friendId as the user id.
        sendMessageRequest.send(friendId, text, id, passwordHash, cb);
    }

    public void changeSubscription(SubscribeEvents.Type type, long objectId, long id,
                                   String passwordHash, Callback<EmptyResponse> cb) {
        SubscriptionRequest subscribeRequest = mAdapter.create(SubscriptionRequest.class);
        // ADD subscribes; any other type takes the delete branch.
        if (type == SubscribeEvents.Type.ADD) {
            subscribeRequest.add(objectId, id, passwordHash, cb);
        } else {
            subscribeRequest.delete(objectId, id, passwordHash, cb);
        }
    }

    public void getCountNewAnswers(long id, String passwordHash, Callback<CountNewAnswersResponse> cb) {
        CountNewAnswersRequest countNewAnswersRequest = mAdapter.create(CountNewAnswersRequest.class);
        // Unlike getCountNewMessages, this count goes through Retrofit and its parsing.
        countNewAnswersRequest.getCountNewAnswers(id, passwordHash, cb);
    }

    public void changeFriendship(FriendsEvents.Type type, long objectId, long id,
                                 String passwordHash, Callback<EmptyResponse> cb) {
        FriendsRequest friendsRequest = mAdapter.create(FriendsRequest.class);
        // ADD adds the friend; any other type removes them.
        if (type == FriendsEvents.Type.ADD) {
            friendsRequest.add(objectId, id, passwordHash, cb);
        } else {
            friendsRequest.delete(objectId, id, passwordHash, cb);
        }
    }

    public void registerSocial(RegistrationSocialParameters parameters,
                               Callback<RegistrationSocialResponse> cb) {
        RegistrationSocialRequest registrationRequest = mAdapter.create(RegistrationSocialRequest.class);
        // The provider enum is sent as its string form, with the social token, secret and email.
        registrationRequest.register(RegistrationSocialParameters.providerToString(parameters.provider),
                                     parameters.accessToken, parameters.accessTokenSecret,
                                     parameters.email, cb);
    }

    public void getDate(final Callback<String> cb) {
        // The Handler binds to the calling thread's Looper, so cb runs back on that thread, not on
        // the worker thread below.
        final Handler handler = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String getDateUrl = API_URL + "/site/getTime";
                    HttpGet request = new HttpGet(getDateUrl);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    // The raw body is passed to cb unparsed.
                    final String result = EntityUtils.toString(response.getEntity());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.success(result, null);
                        }
                    });
                } catch (final IOException e) {
                    SPLog.d(TAG, e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The network error is created on the caller's thread, inside the
                            // posted Runnable.
                            cb.failure(RetrofitError.networkError(API_URL + "/site/getTime", e));
                        }
                    });
                }
            }
        })).start();
    }

    public void getCountNewMessages(final long id, final String passwordHash,
                                    final Callback<Integer> cb) {
        // Same threading as getDate: the GET runs on a new thread and the outcome is posted back
        // to the caller's Looper.
        final Handler handler = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both credentials are sent as query parameters of a GET, not in a form body.
                    final String getNewMsgUrl =
                            API_URL + "/message/getNewMsg?my_id=" + id + "&password_hash=" +
                            passwordHash;
                    HttpGet request = new HttpGet(getNewMsgUrl);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    final String result = EntityUtils.toString(response.getEntity());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Warning: two quotes in answer string (like "0"); any other answer
                            // (an error page, an empty body) goes to the failure path
                            int count;
                            try {
                                // Strips the first and last character. Example: the body "\"3\""
                                // gives substring(1, 2), which is "3", so the count is 3. An empty
                                // body calls substring(1, -1) and throws
                                // IndexOutOfBoundsException.
                                count = Integer.parseInt(result.substring(1, result.length() - 1));
                            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                                cb.failure(RetrofitError.unexpectedError(
                                        API_URL + "/message/getNewMsg", e));
                                // The return stops success from also being called after a failure
                                // has been reported.
                                return;
                            }
                            cb.success(count, null);
                        }
                    });
                } catch (final IOException e) {
                    // Only the network failure is logged; parse failures above go to cb without a
                    // log line.
                    SPLog.d(TAG, e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.failure(RetrofitError
                                               .networkError(API_URL + "/message/getNewMsg", e));
                        }
                    });
                }
            }
        })).start();
    }
}
