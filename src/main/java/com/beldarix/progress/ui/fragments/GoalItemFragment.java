/*
 * Shows one goal in detail (header, steps, progress, rating, subscription state and a paged blog
 * of posts) and lets the user comment, vote, subscribe, edit or delete it. Server work goes
 * through the event bus: the fragment posts request events such as GoalItemEvents.In,
 * VoteEvents.In, SubscribeEvents.In and DeleteGoalEvents.In, and its @Subscribe handlers take the
 * Out results and update mGoal and the views in place. The goal id and ownership flag come from
 * the newInstance arguments or from saved state, and the loaded goal is kept in mGoal, which most
 * click and result handlers read after a successful load. Each post row carries its Post as the
 * view tag, while its vote and comment buttons carry the post id, which onClick reads back. The
 * nested Updater lets other screens find the fragment by tag to append a locally built post or
 * raise a comment count.
 */
package com.beldarix.progress.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.SPLog;
import com.beldarix.progress.app.events.communication.DeleteGoalEvents;
import com.beldarix.progress.app.events.communication.GoalItemEvents;
import com.beldarix.progress.app.events.communication.SubscribeEvents;
import com.beldarix.progress.app.events.communication.VoteEvents;
import com.beldarix.progress.app.events.data.UserGoalsChangedEvent;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.app.events.navigation.ShowAnswerItemEvent;
import com.beldarix.progress.app.events.navigation.ShowEditGoalEvent;
import com.beldarix.progress.app.events.navigation.ShowInputTextEvent;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.classes.FakeModelBuilder;
import com.beldarix.progress.classes.ImagesMaker;
import com.beldarix.progress.classes.ProfileLinker;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.GoalEditContext;
import com.beldarix.progress.model.FullGoal;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.model.Step;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.network.vote.VoteParameters;
import com.beldarix.progress.ui.views.SPProgressBar;
import com.beldarix.progress.ui.views.SPRatingPicker;
import com.beldarix.progress.ui.views.ScrollViewExt;
import com.beldarix.progress.utils.DateUtils;
import com.beldarix.progress.utils.FragmentUtils;
import com.beldarix.progress.utils.HtmlUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One click listener serves the header buttons, the goal image, every rendered post row and the
 * buttons inside it, telling them apart by view id in onClick.
 */
public class GoalItemFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The same keys are written by newInstance and by onSaveInstanceState, so initFromArguments
     * can read either bundle the same way.
     */
    private static final String GOAL_ID_KEY = "goal_id";
    private static final String IS_MY_KEY = "is_my";

    /**
     * Holds -1 when the bundle lacks the key, and onViewCreated then skips the load and only hides
     * the spinner; if no bundle exists at all the field stays at its default of 0.
     */
    private long mGoalId;
    private View mProgress;
    /**
     * Stays null until onGoalsSuccess accepts a goal with the matching id; the subscription, edit,
     * image and rating handlers all dereference it.
     */
    private FullGoal mGoal;
    private LayoutInflater mLayoutInflater;
    /**
     * Label for the comment counters, read once in onCreate; every counter is rendered as this
     * label followed by " (n)".
     */
    private String mComment;
    /**
     * Decides only whether the settings button is shown; the value comes from the arguments or
     * saved state.
     */
    private boolean mMyGoal = false;

    /**
     * These helpers are created once per fragment and shared by every avatar, profile link and
     * image strip drawn below.
     */
    private CircleTransform mTransform = new CircleTransform();
    private ProfileLinker mProfileLinker = new ProfileLinker();
    private ImagesMaker mImagesMaker = new ImagesMaker();

    /**
     * The id and flag go into the arguments bundle rather than fields, so they survive when the
     * system recreates the fragment.
     */
    public static GoalItemFragment newInstance(long goalId, boolean isMy) {
        GoalItemFragment goalFragment = new GoalItemFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(GOAL_ID_KEY, goalId);
        bundle.putBoolean(IS_MY_KEY, isMy);
        goalFragment.setArguments(bundle);
        return goalFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred because onSaveInstanceState writes it with the same keys;
        // arguments are only used on the first creation.
        initFromArguments(savedInstanceState != null ? savedInstanceState : getArguments());
        // This inflater builds the step rows and post rows; the onCreateView inflater is used only
        // for the main layout.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mComment = getString(R.string.goals_post_comment);
    }

    private void initFromArguments(Bundle bundle) {
        if (bundle != null) {
            mGoalId = bundle.getLong(GOAL_ID_KEY, -1);
            mMyGoal = bundle.getBoolean(IS_MY_KEY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goal_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The result comes back asynchronously through onGoalsSuccess or onGoalsError, and both of
        // them hide mProgress.
        if (mGoalId != -1) {
            BusProvider.getInstance().post(new GoalItemEvents.In(mGoalId));
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The settings button gets its visibility here, but its click listener is only attached once a
     * goal loads, so taps before that do nothing and mGoal can't be null in the edit path.
     */
    private void initViews() {
        mProgress = findViewById(R.id.goals_progress);
        findViewById(R.id.goals_back_button).setOnClickListener(this);
        findViewById(R.id.goals_comment_goal).setOnClickListener(this);
        findViewById(R.id.goals_subscribe).setOnClickListener(this);
        findViewById(R.id.goals_settings_button).setVisibility(mMyGoal ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored again so that a recreated fragment reloads the same goal with the
        // same settings visibility.
        outState.putLong(GOAL_ID_KEY, mGoalId);
        outState.putBoolean(IS_MY_KEY, mMyGoal);
    }

    /**
     * A failed load only hides the spinner; mGoal stays null and no goal details are drawn.
     */
    @Subscribe
    public void onGoalsError(GoalItemEvents.Out.Error event) {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Answer buttons are tagged with the post id, which is autoboxed to Long by initButton and
     * unboxed by the casts below; a whole row is tagged with its Post.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goals_back_button:
                BusProvider.getInstance().post(new PopBackStackEvent(false));
                break;
            case R.id.goals_settings_button:
                showSettingsDialog();
                break;
            case R.id.goals_image:
                ImagesMaker.openImageWindow(getActivity(), 0,
                        ImagesMaker.getImagesUrls(mGoal.images, false));
                break;
            case R.id.goals_subscribe:
                changeSubscription();
                break;
            case R.id.goals_comment_goal:
                // An answer id of 0 marks a comment on the goal itself rather than a reply to one
                // post.
                addPost(0);
                break;
            case R.id.answer_comments_container:
                long answer_id = (long) v.getTag();
                addPost(answer_id);
                break;
            case R.id.answer_plus:
                long id_plus = (long) v.getTag();
                // The "post" type string comes back in the vote result, where onVoteChangedSuccess
                // treats every type other than "goal" as a post.
                changeRating(id_plus, "post", VoteParameters.VoteType.UP);
                break;
            case R.id.answer_minus:
                long id_minus = (long) v.getTag();
                changeRating(id_minus, "post", VoteParameters.VoteType.DOWN);
                break;
            case R.id.answer:
                BusProvider.getInstance().post(new ShowAnswerItemEvent.FromPost((Post) v.getTag()));
                break;
        }
    }

    /**
     * Only the request is sent; the displayed rating changes when VoteEvents.Out.Success arrives.
     */
    private void changeRating(long id, String type, VoteParameters.VoteType voteType) {
        VoteParameters vp = new VoteParameters(id, type, voteType);
        BusProvider.getInstance().post(new VoteEvents.In(vp));
    }

    private void addPost(long answer_id) {
        ShowInputTextEvent event = new ShowInputTextEvent(mGoalId, answer_id);
        BusProvider.getInstance().post(event);
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.goal_settings_title);
        builder.setItems(new CharSequence[]{
                getString(R.string.goal_settings_edit),
                getString(R.string.goal_settings_remove)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index matches the position in the items array: 0 is edit, 1 is remove.
                switch (which) {
                    case 0:
                        changeGoal();
                        break;
                    case 1:
                        showSureDialog();
                        break;
                }
            }
        });
        builder.show();
    }

    private void changeGoal() {
        // The edit context is filled before the navigation event is posted, so the edit screen
        // finds the goal already loaded. It is reset first, so nothing from an earlier edit that
        // was left unsaved (removed photos, image ids) is carried into this one.
        GoalEditContext.getInstance().reset();
        GoalEditContext.getInstance().createFromGoal(mGoal);
        BusProvider.getInstance().post(new ShowEditGoalEvent());
    }

    /**
     * The choice rests on the current mGoal state, which is flipped only in onSubscriptionChanged,
     * so a second tap before the reply sends the same request type again.
     */
    private void changeSubscription() {
        if (mGoal.subscription == 1) {
            BusProvider.getInstance().post(new SubscribeEvents.In(SubscribeEvents.Type.REMOVE, mGoalId));
        } else {
            BusProvider.getInstance().post(new SubscribeEvents.In(SubscribeEvents.Type.ADD, mGoalId));
        }
    }

    /**
     * Removal needs a confirmation; the negative button has no listener and just dismisses the
     * dialog.
     */
    private void showSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.goal_settings_remove);
        builder.setMessage(R.string.goal_settings_remove_quest);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeGoal();
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    private void removeGoal() {
        BusProvider.getInstance().post(new DeleteGoalEvents.In(mGoalId));
    }

    @Subscribe
    public void onDeleteGoalSuccess(DeleteGoalEvents.Out.Success events) {
        // After a successful delete the goal no longer exists, so the screen pops itself off the
        // back stack.
        BusProvider.getInstance().post(new PopBackStackEvent(false)); // close goal
    }

    @Subscribe
    public void onGoalsSuccess(final GoalItemEvents.Out.Success event) {
        // Results with no goal, or for a different goal id, are ignored, so only the goal this
        // screen asked for is drawn.
        if (event.goal == null || event.goal.id != mGoalId) {
            return;
        }
        mGoal = event.goal;
        // The settings listener is attached only here, once mGoal is set, because changeGoal hands
        // mGoal to the edit context.
        findViewById(R.id.goals_settings_button).setOnClickListener(this);
        findViewById(R.id.goals_info).setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        updateViews(event.goal, event.blog);
        // Each time the scroll view reports reaching the bottom, the next page of this event's
        // blog list is appended; a reload sets a new listener, so paging then uses the latest
        // list.
        final ScrollViewExt sv = (ScrollViewExt) findViewById(R.id.goals_scroll);
        sv.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onBottom() {
                updateBlog(event.blog, event.goal);
            }
        });
    }

    /**
     * Header and steps are redrawn from the new goal, then the blog is rebuilt from its first
     * page.
     */
    private void updateViews(FullGoal goal, List<Post> blog) {
        updateGoalHeader(goal);
        updateSteps(goal.steps);
        // A reload (UserGoalsChangedEvent) shows the blog again from its first post.
        ViewGroup posts = (ViewGroup) findViewById(R.id.goals_posts);
        posts.removeAllViews();
        // updateBlog reads a null tag as zero posts shown.
        posts.setTag(null);
        updateBlog(blog, goal);
    }

    /**
     * Fills every header view from the goal, and both the avatar and the username open the owner's
     * profile through ProfileLinker.
     */
    private void updateGoalHeader(final FullGoal goal) {
        ImageView ava = (ImageView) findViewById(R.id.goals_user_avatar);
        Picasso.with(getActivity())
                .load(BeldaRixClient.imageUrl("http://app-server.example/" + goal.avatar))
                .transform(mTransform)
                .into(ava);
        mProfileLinker.formProfileLink(ava, goal.user_id);

        ((TextView) findViewById(R.id.goals_category)).setText(goal.category_name.toUpperCase());
        ((TextView) findViewById(R.id.goals_header)).setText(HtmlUtils.getTrimmedHtml(goal.name));
        TextView username = (TextView) findViewById(R.id.goals_username);
        username.setText(Html.fromHtml(goal.username));
        mProfileLinker.formProfileLink(username, goal.user_id);

        TextView body = ((TextView) findViewById(R.id.goals_body));
        body.setText(HtmlUtils.getTrimmedHtml(goal.descr));
        // LinkMovementMethod makes the links in the HTML description clickable.
        body.setMovementMethod(LinkMovementMethod.getInstance());

        initImage(goal);

        ((TextView) findViewById(R.id.goals_date)).setText(DateUtils.getHumanReadableDate(goal.order_date));
        SPProgressBar spProgressBar = (SPProgressBar) findViewById(R.id.goals_prosress);
        // The progress value is parsed as a float and rounded to the nearest integer, so "66.6"
        // becomes 67.
        spProgressBar.setProgress(Math.round(Float.valueOf(goal.progress)));
        spProgressBar.setSteps(goal.steps);

        changeGoalSubscriptionInfo();

        initRatingPicker(goal);
    }

    /**
     * Reads mGoal, not a parameter, so it can also be called after a subscription change; with a
     * subscription and 12 subscribers it shows the remove label followed by " (12)".
     */
    private void changeGoalSubscriptionInfo() {
        String subs = mGoal.subscription == 1 ?
                getString(R.string.goals_remove_subscription) : getString(R.string.goals_subscribe);
        ((TextView) findViewById(R.id.goals_subscribe)).setText(
                subs + " (" + mGoal.count_subscriptions + ")");
    }

    private void initRatingPicker(final FullGoal goal) {
        final SPRatingPicker rp = (SPRatingPicker) findViewById(R.id.goals_rating);
        rp.setRating(goal.rating);
        // Voting is offered only when the user hasn't voted yet (my_rating is not 1) and isn't the
        // goal's owner.
        boolean voteAvailable = goal.my_rating != 1 && goal.user_id != DataContext.getInstance().getUserInfo().id;
        rp.setVoteAvailable(voteAvailable);
        // The callbacks capture this goal and send votes with the type "goal", which
        // onVoteChangedSuccess routes to changeGoalRating.
        rp.setOnChangeRatingClickListener(new SPRatingPicker.OnChangeRatingClickListener() {
            @Override
            public void onRatingUp() {
                changeRating(goal.id, "goal", VoteParameters.VoteType.UP);
            }

            @Override
            public void onRatingDown() {
                changeRating(goal.id, "goal", VoteParameters.VoteType.DOWN);
            }
        });
    }

    /**
     * Only the first image is drawn; tapping it opens the image window at index 0 with the URLs of
     * all the goal's images, and a goal without images hides the view.
     */
    private void initImage(FullGoal goal) {
        ImageView img = (ImageView) findViewById(R.id.goals_image);
        if (goal.images.size() > 0) {
            img.setOnClickListener(this);
            Picasso.with(getActivity())
                    .load(BeldaRixClient.imageUrl("http://app-server.example/" + goal.images.get(0).url))
                    .into(img);
        } else {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * The container is cleared first so a reload doesn't leave the old steps in place.
     */
    private void updateSteps(List<Step> steps) {
        ViewGroup stepsViewGroup = (ViewGroup) findViewById(R.id.goals_steps_container);
        stepsViewGroup.removeAllViews();
        for (int i = 0; i < steps.size(); i++) {
            stepsViewGroup.addView(formStep(steps.get(i), i, stepsViewGroup));
        }
    }

    private View formStep(Step step, int number, ViewGroup container) {
        SPLog.v(GoalItemFragment.class.getSimpleName(), step.descr);
        View stepView = mLayoutInflater.inflate(R.layout.step_item, container, false);
        ((TextView) stepView.findViewById(R.id.step_number)).setText((number + 1) + ".");
        TextView body = (TextView) stepView.findViewById(R.id.step_body);
        body.setText(HtmlUtils.getTrimmedHtml(step.descr));
        body.setMovementMethod(LinkMovementMethod.getInstance());
        TextView header = (TextView) stepView.findViewById(R.id.step_header);
        header.setText(Html.fromHtml(step.name));
        // Completed steps keep the header's current paint flags and add strike-through.
        if (SPHelper.isCompletedStep(step.status)) {
            header.setPaintFlags(header.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        ViewGroup imagesViewGroup = (ViewGroup) stepView.findViewById(R.id.step_images);
        mImagesMaker.insertImages(imagesViewGroup, step.images, true);

        return stepView;
    }

    /**
     * Number of blog posts added per page, both on the first draw and on each scroll to the
     * bottom.
     */
    private static final int COUNT_ITEM = 3;

    private void updateBlog(List<Post> blog, FullGoal goal) {
        // get post items views
        ViewGroup container = (ViewGroup) findViewById(R.id.goals_posts);
        // The container's tag holds the number of blog posts shown, so the posts added locally
        // (addPost) don't count as blog posts.
        int visible = container.getTag() == null ? 0 : (Integer) container.getTag();

        // With 7 posts: the first call shows 0 to 2 (max 3), the next shows 3 to 5 (max 6), the
        // third shows only 6 (max 7), and later calls add nothing because visible equals the size.
        int max = (visible + COUNT_ITEM < blog.size()) ? visible + COUNT_ITEM : blog.size();

        for (int i = visible; i < max; i++) {
            Post post = blog.get(i);
            // The goal name is stamped onto the Post object itself, which is the same object later
            // tagged on its row and passed to ShowAnswerItemEvent when the row is tapped.
            post.goal_name = mGoal.name;
            container.addView(formPost(post, container, goal));
        }
        // The new count is kept for the next page, so posts added locally never shift the blog
        // index.
        container.setTag(max);
    }

    /**
     * SPHelper decides whether the post is drawn as a user post (with type and header) or as a
     * plain comment; both use the same row layout.
     */
    private View formPost(Post post, ViewGroup container, FullGoal goal) {
        SPLog.v(GoalItemFragment.class.getSimpleName(), post.msg);
        SPHelper spHelper = new SPHelper(getActivity());
        return spHelper.isUserPost(post) ?
                formUserPost(spHelper, post, container, goal) : formComment(post, container);
    }

    /**
     * Builds the full row for a user post; the type and header lines depend on the post and goal
     * through fillNameAndType.
     */
    private View formUserPost(SPHelper spHelper, Post post, ViewGroup container, FullGoal goal) {
        View answerView = mLayoutInflater.inflate(
                R.layout.answer_list_item, container, false);
        TextView username = (TextView) answerView.findViewById(R.id.answer_username);
        username.setText(Html.fromHtml(post.username));
        mProfileLinker.formProfileLink(username, post.user_id);
        ((TextView) answerView.findViewById(R.id.answer_when)).setText(
                DateUtils.getHumanReadableTimeFromEvent(post.date));
        ((TextView) answerView.findViewById(R.id.answer_body)).setText(
                HtmlUtils.getTrimmedHtml(post.msg));
        ((TextView) answerView.findViewById(R.id.answer_rating)).setText(
                String.valueOf(post.rating));
        ((TextView) answerView.findViewById(R.id.answer_count_comments)).setText(
                mComment + " (" + post.count_comments + ")");
        ImageView imageView = (ImageView) answerView.findViewById(R.id.answer_user_avatar);
        Picasso.with(getActivity())
                .load(BeldaRixClient.imageUrl("http://app-server.example/" + post.avatar))
                .transform(mTransform)
                .into(imageView);
        mProfileLinker.formProfileLink(imageView, post.user_id);

        fillNameAndType(spHelper, post, goal, answerView);

        // The row's Post tag is read back by onClick, changePostRating and
        // increasePostCountComments.
        answerView.setTag(post);
        answerView.setOnClickListener(this);
        initButton(post, answerView, R.id.answer_plus);
        initButton(post, answerView, R.id.answer_minus);
        initButton(post, answerView, R.id.answer_comments_container);

        // Visibility of the vote buttons comes from SPHelper and the post's state, and
        // changePostRating recomputes it after a vote.
        initVoteButtonVisibility(post, answerView, R.id.answer_plus);
        initVoteButtonVisibility(post, answerView, R.id.answer_minus);

        ViewGroup imagesViewGroup = (ViewGroup) answerView.findViewById(R.id.answer_images);
        mImagesMaker.insertImages(imagesViewGroup, post.images, true);

        return answerView;
    }

    /**
     * Tags the button with the post id, not the Post, so onClick can pass the id straight to the
     * vote or reply request.
     */
    private void initButton(Post item, View container, int id) {
        View v = container.findViewById(id);
        v.setTag(item.id);
        v.setOnClickListener(this);
    }

    private void initVoteButtonVisibility(final Post item, View container, int id) {
        container.findViewById(id).setVisibility(SPHelper.getViewVoteVisibility(item));
    }

    /**
     * When SPHelper returns no type and name for the post, both the type and header lines are
     * hidden instead of left empty.
     */
    private void fillNameAndType(SPHelper spHelper, Post post, FullGoal goal, View answerView) {
        SPHelper.PostTypeName ptn = spHelper.getHumanReadableTypeForPost(post, goal);
        if (ptn != null) {
            ((TextView) answerView.findViewById(R.id.answer_type)).setText(ptn.type);
            ((TextView) answerView.findViewById(R.id.answer_header)).setText(Html.fromHtml(ptn.name));
        } else {
            answerView.findViewById(R.id.answer_type).setVisibility(View.GONE);
            answerView.findViewById(R.id.answer_header).setVisibility(View.GONE);
        }
    }

    /**
     * Comment variant of the row: same layout and buttons as formUserPost, but the type and header
     * are always hidden and the row gets the pressed-state background.
     */
    private View formComment(Post post, ViewGroup container) {
        View answerView = mLayoutInflater.inflate(R.layout.answer_list_item, container, false);
        TextView username = (TextView) answerView.findViewById(R.id.answer_username);
        username.setText(Html.fromHtml(post.username));
        mProfileLinker.formProfileLink(username, post.user_id);
        ((TextView) answerView.findViewById(R.id.answer_when)).setText(
                DateUtils.getHumanReadableTimeFromEvent(post.date));

        ((TextView) answerView.findViewById(R.id.answer_body)).setText(
                HtmlUtils.getTrimmedHtml(post.msg));
        ((TextView) answerView.findViewById(R.id.answer_rating)).setText(
                String.valueOf(post.rating));
        answerView.findViewById(R.id.answer_type).setVisibility(View.GONE);
        answerView.findViewById(R.id.answer_header).setVisibility(View.GONE);
        ((TextView) answerView.findViewById(R.id.answer_count_comments)).setText(
                mComment + " (" + post.count_comments + ")");
        ImageView imageView = (ImageView) answerView.findViewById(R.id.answer_user_avatar);
        Picasso.with(getActivity())
                .load(BeldaRixClient.imageUrl("http://app-server.example/" + post.avatar))
                .transform(mTransform)
                .into(imageView);
        mProfileLinker.formProfileLink(imageView, post.user_id);

        answerView.findViewById(R.id.answer_full_container).setBackgroundResource(R.drawable.st_pressed_back);

        answerView.setTag(post);
        answerView.setOnClickListener(this);
        initButton(post, answerView, R.id.answer_plus);
        initButton(post, answerView, R.id.answer_minus);
        initButton(post, answerView, R.id.answer_comments_container);

        initVoteButtonVisibility(post, answerView, R.id.answer_plus);
        initVoteButtonVisibility(post, answerView, R.id.answer_minus);

        ViewGroup imagesViewGroup = (ViewGroup) answerView.findViewById(R.id.answer_images);
        mImagesMaker.insertImages(imagesViewGroup, post.images, true);

        return answerView;
    }

    @Subscribe
    public void onVoteChangedSuccess(VoteEvents.Out.Success event) {
        // Votes of type "goal" change the goal's rating; every other type is matched against the
        // post rows by object id.
        if (event.parameters.type.equals("goal")) {
            // UP counts as +1 and DOWN as -1.
            int r = (event.parameters.voteType == VoteParameters.VoteType.UP) ? 1 : -1;
            changeGoalRating(r);
        } else {
            int r = (event.parameters.voteType == VoteParameters.VoteType.UP) ? 1 : -1;
            changePostRating(event.parameters.objId, r);
        }
    }

    /**
     * Both the picker and mGoal are updated, and my_rating is set to 1 so the same rule as in
     * initRatingPicker now blocks a second vote.
     */
    private void changeGoalRating(int r) {
        SPRatingPicker rp = (SPRatingPicker) findViewById(R.id.goals_rating);
        rp.setRating(rp.getRating() + r);
        rp.setVoteAvailable(false);
        mGoal.my_rating = 1;
        mGoal.rating += r;
    }

    /**
     * Finds the first row whose Post has the voted id; a rating shown as "4" with a DOWN vote
     * becomes "3", and the model's rating and my_rating change with it.
     */
    private void changePostRating(long id, int r) {
        ViewGroup container = (ViewGroup) findViewById(R.id.goals_posts);
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            Post p = (Post) v.getTag();
            if (p.id != id) {
                continue;
            }
            p.my_rating = 1;
            p.rating += r;
            // Vote button visibility is computed again now that my_rating is 1.
            initVoteButtonVisibility(p, v, R.id.answer_plus);
            initVoteButtonVisibility(p, v, R.id.answer_minus);
            TextView tv = ((TextView) v.findViewById(R.id.answer_rating));
            tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString()) + r));
            break;
        }
    }

    @Subscribe
    public void onSubscriptionChanged(SubscribeEvents.Out.Success event) {
        if (event.type == SubscribeEvents.Type.ADD) {
            mGoal.count_subscriptions++;
            mGoal.subscription = 1; // 1 means that it is subscribed
        } else {
            mGoal.count_subscriptions--;
            mGoal.subscription = 0; // 0 means that it is unsubscribed
        }
        changeGoalSubscriptionInfo();
    }

    /**
     * Static entry points for other screens: each one finds this fragment by its tag in the
     * activity's support fragment manager and does nothing when it isn't there.
     */
    public static class Updater {
        private static GoalItemFragment findFragment(FragmentActivity activity) {
            return (GoalItemFragment) FragmentUtils.
                    getFragmentByTag(activity.getSupportFragmentManager(), GoalItemFragment.class);
        }

        /**
         * Appends the user's newly sent text to the open goal screen without reloading it.
         */
        public static void addPost(FragmentActivity activity, String text, long answerId) {
            GoalItemFragment fragment = findFragment(activity);
            if (fragment != null) {
                fragment.addPost(text, answerId);
            }
        }

        /**
         * Raises the comment counter of one post on the open goal screen after a reply to it.
         */
        public static void increasePostCountComments(FragmentActivity activity, long answerId) {
            GoalItemFragment fragment = findFragment(activity);
            if (fragment != null) {
                fragment.increasePostCountComments(answerId);
            }
        }
    }

    /**
     * The post is built locally from the text and appended after the blog rows; it isn't counted
     * in the container's tag, so paging still continues from the right blog index.
     */
    private void addPost(String text, long answerId) {
        ViewGroup container = (ViewGroup) findViewById(R.id.goals_posts);
        Post post = FakeModelBuilder.formUserPost(answerId, text, mGoal);
        container.addView(formPost(post, container, mGoal));
    }

    /**
     * The null check keeps rows without a Post tag from being matched; only the first row with the
     * id is updated, from its own count, so 3 becomes 4.
     */
    private void increasePostCountComments(long answerId) {
        ViewGroup container = (ViewGroup) findViewById(R.id.goals_posts);
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            Post p = (Post) v.getTag();
            if (p != null && p.id == answerId) {
                p.count_comments++;
                TextView tvCounts = ((TextView) v.findViewById(R.id.answer_count_comments));
                tvCounts.setText(mComment + " (" + p.count_comments + ")");
                break;
            }
        }
    }

    @Subscribe
    public void onUserGoalChanged(UserGoalsChangedEvent events) {
        // Any change to the user's goals reloads this goal through the same request, and
        // onGoalsSuccess then redraws everything through updateViews.
        BusProvider.getInstance().post(new GoalItemEvents.In(mGoalId)); // reload goal
    }
}
