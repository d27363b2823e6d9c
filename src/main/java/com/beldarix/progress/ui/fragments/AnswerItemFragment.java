/*
 * Shows one post as the list header, its comments below it, a hidden sending footer and a text
 * field for adding a comment. The post comes from either a Post or a Feed argument.
 * onActivityCreated builds the list and posts a CommentsEvents.In request, and the success handler
 * replaces the adapter's contents. Votes and new comments go out as bus events, and their results
 * come back through the Subscribe handlers. Those handlers update the header, the adapter and
 * GoalItemFragment's data, and for a vote on the post also the Feed. The footer is shown while a
 * comment is being sent and hidden when the comments reload or the send fails.
 */
package com.beldarix.progress.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.AnswersEvents;
import com.beldarix.progress.app.events.communication.CommentsEvents;
import com.beldarix.progress.app.events.communication.PostEvents;
import com.beldarix.progress.app.events.communication.VoteEvents;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.app.events.navigation.ShowGoalItemEvent;
import com.beldarix.progress.classes.ButtonEnabledTextWatcher;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.classes.FakeModelBuilder;
import com.beldarix.progress.classes.ImagesMaker;
import com.beldarix.progress.classes.ProfileLinker;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.model.Feed;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.network.post.PostParameters;
import com.beldarix.progress.network.vote.VoteParameters;
import com.beldarix.progress.ui.adapters.CommentsAdapter;
import com.beldarix.progress.utils.DateUtils;
import com.beldarix.progress.utils.FragmentUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class AnswerItemFragment extends BaseListFragment implements View.OnClickListener {

    private static final String POST_KEY = "post";
    private static final String FEED_KEY = "feed";

    private Post mPost;
    private Feed mFeed;
    private EditText mMessage;

    private View mHeader;
    private View mFooter;
    private CommentsAdapter mAdapter;

    public static AnswerItemFragment newInstance(Post post) {
        AnswerItemFragment fragment = new AnswerItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(POST_KEY, post);
        fragment.setArguments(args);
        return fragment;
    }

    public static AnswerItemFragment newInstance(Feed feed) {
        AnswerItemFragment fragment = new AnswerItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(FEED_KEY, feed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated here, before initList adds it to the list, and with no parent
        // because the list becomes its parent once it is added.
        mFooter = inflater.inflate(R.layout.sending_message, null);
        return inflater.inflate(R.layout.fragment_answer_item, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFromArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
        // The view is new on a fresh start and on recreation alike, so both set it up and ask for
        // the comments.
        initViews();
        BusProvider.getInstance().post(new CommentsEvents.In(mPost.id));
    }

    private void initFromArguments(Bundle args) {
        // The arguments hold either a Post or a Feed. A Feed is turned into a Post for display,
        // and it is also kept so vote results can be copied back into it. A saved state holds the
        // Post, and the Feed too when the screen was opened from one.
        if (args.containsKey(POST_KEY)) {
            mPost = (Post) args.getSerializable(POST_KEY);
            mFeed = (Feed) args.getSerializable(FEED_KEY);
        } else {
            mFeed = (Feed) args.getSerializable(FEED_KEY);
            mPost = FakeModelBuilder.formPostFromFeed(mFeed);
        }
    }

    private void initViews() {
        initList();
        findViewById(R.id.answer_back_button).setOnClickListener(this);
        findViewById(R.id.answer_send).setOnClickListener(this);
        initInputText();
    }

    private void initList() {
        // The adapter is cleared before the header and footer are added because, on older platform
        // versions, a ListView accepts header views only while no adapter is set.
        setListAdapter(null);
        mHeader = formHeader();
        getListView().addHeaderView(mHeader);
        getListView().addFooterView(mFooter);
        // The footer stays in the list but hidden until addPost shows it.
        mFooter.setVisibility(View.GONE);
        mAdapter = new CommentsAdapter(getActivity(), mPost.comments);
        // Comment votes are sent with type "post" and the comment's id. onVoteChangedSuccess tells
        // them apart from a vote on the main post only by comparing that id with mPost.id.
        mAdapter.setOnVoteChangeListener(new CommentsAdapter.OnVoteChangeListener() {
            @Override
            public void onVoteUp(long id) {
                changeRating(id, "post", VoteParameters.VoteType.UP);
            }

            @Override
            public void onVoteDown(long id) {
                changeRating(id, "post", VoteParameters.VoteType.DOWN);
            }
        });
        setListAdapter(mAdapter);
    }

    private void initInputText() {
        mMessage = (EditText) findViewById(R.id.answer_message);
        new ButtonEnabledTextWatcher(mMessage, (Button) findViewById(R.id.answer_send)).apply();
    }

    private View formHeader() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header reuses the posts list row layout. Unlike a list row, its body links respond
        // to taps and its vote buttons take clicks. Its comments area is hidden because the
        // comments are listed below it.
        View postView = inflater.inflate(R.layout.answer_list_item, null);

        ProfileLinker profileLinker = new ProfileLinker();

        postView.findViewById(R.id.answer_full_container).setBackgroundResource(R.drawable.bg_list_item);

        ImageView userAvatar = (ImageView) postView.findViewById(R.id.answer_user_avatar);
        // As in the list rows, the avatar path is appended to a fixed host prefix before imageUrl
        // and drawn as a circle.
        Picasso.with(getActivity())
                .load(BeldaRixClient.imageUrl("http://app-host.example/" + mPost.avatar))
                .transform(new CircleTransform())
                .into(userAvatar);
        profileLinker.formProfileLink(userAvatar, mPost.user_id);

        SPHelper spHelper = new SPHelper(getActivity());
        TextView postUsername = (TextView) postView.findViewById(R.id.answer_username);
        postUsername.setText(spHelper.getUserName(mPost.username));
        profileLinker.formProfileLink(postUsername, mPost.user_id);

        TextView postType = (TextView) postView.findViewById(R.id.answer_type);
        postType.setText(spHelper.getHumanReadableType(mPost.type));

        TextView postHeader = (TextView) postView.findViewById(R.id.answer_header);
        postHeader.setText(Html.fromHtml(mPost.goal_name));
        // The goal header opens the goal item only when SPHelper allows it. Otherwise it has no
        // click listener, and onClick never sees its id.
        if (spHelper.isClickableHeader(mPost)) {
            postHeader.setOnClickListener(this);
        }

        TextView postDate = (TextView) postView.findViewById(R.id.answer_when);
        postDate.setText(DateUtils.getHumanReadableTimeFromEvent(mPost.date));

        TextView postBody = (TextView) postView.findViewById(R.id.answer_body);
        // LinkMovementMethod makes links in the HTML body respond to taps.
        postBody.setMovementMethod(LinkMovementMethod.getInstance());
        postBody.setText(Html.fromHtml(mPost.msg));

        TextView postRating = (TextView) postView.findViewById(R.id.answer_rating);
        postRating.setText(String.valueOf(mPost.rating));

        postView.findViewById(R.id.answer_comments_container).setVisibility(View.GONE);

        initRatingButton(postView, R.id.answer_plus);
        initRatingButton(postView, R.id.answer_minus);

        ViewGroup imagesContainer = (ViewGroup) postView.findViewById(R.id.answer_images);
        new ImagesMaker().insertImages(imagesContainer, mPost.images, true);

        return postView;
    }

    /**
     * Used for both vote buttons: they are shown or hidden together from the post's data, and
     * their clicks go to onClick.
     */
    private void initRatingButton(View view, int id) {
        View ratingView = view.findViewById(id);
        ratingView.setOnClickListener(this);
        ratingView.setVisibility(SPHelper.getViewVoteVisibility(mPost));
    }

    /**
     * Every vote request, whether for the post or for a comment, goes out through this one bus
     * event.
     */
    private void changeRating(long id, String type, VoteParameters.VoteType vote) {
        VoteParameters param = new VoteParameters(id, type, vote);
        BusProvider.getInstance().post(new VoteEvents.In(param));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Post is always saved, so initFromArguments takes the Post branch after recreation.
        outState.putSerializable(POST_KEY, mPost);
        // The Feed is saved only when the screen was opened from one.
        if (mFeed != null) {
            outState.putSerializable(FEED_KEY, mFeed);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.answer_header:
                BusProvider.getInstance().post(new ShowGoalItemEvent(mPost.obj_id, false));
                break;
            case R.id.answer_plus:
                changeRating(mPost.id, "post", VoteParameters.VoteType.UP);
                break;
            case R.id.answer_minus:
                changeRating(mPost.id, "post", VoteParameters.VoteType.DOWN);
                break;
            case R.id.answer_back_button:
                BusProvider.getInstance().post(new PopBackStackEvent(false));
                break;
            case R.id.answer_send:
                addPost();
                break;
        }
    }

    private void addPost() {
        // The text is read before the field is cleared. Passing both obj_id and this post's id
        // makes the message a comment on the post.
        PostParameters parameters = new PostParameters(mMessage.getText().toString(), mPost.obj_id, mPost.id);
        mMessage.setText("");
        // The footer stays visible until the reload after a successful send hides it, or until
        // onPostAddingError does.
        mFooter.setVisibility(View.VISIBLE);
        BusProvider.getInstance().post(new PostEvents.In(parameters));
        hideKeyboard();
    }

    //event handlers
    @Subscribe
    public void onCommentsRequestSuccess(CommentsEvents.Out.Success event) {
        // Each successful load also asks for a fresh count of new answers.
        BusProvider.getInstance().post(new AnswersEvents.CountNew.In());
        mAdapter.clear();
        mAdapter.addAll(event.comments);
        mFooter.setVisibility(View.GONE);

        // Only a value of exactly 1 triggers this. Resetting it to 0 means later reloads do not
        // refresh the feeds list again.
        if (mPost.unread == 1) {
            mPost.unread = 0;
            // The feeds list is refreshed only if the fragment manager still holds it.
            FeedsFragment f = (FeedsFragment) FragmentUtils.getFragmentByTag(getActivity().getSupportFragmentManager(), FeedsFragment.class);
            if (f != null) {
                f.update();
            }
        }
    }

    @Subscribe
    public void onVoteChangedSuccess(VoteEvents.Out.Success event) {
        // A vote changes the rating by one step: UP gives +1 and any other type gives -1.
        int val = event.parameters.voteType == VoteParameters.VoteType.UP ? 1 : -1;
        // A match with the post id means the vote was on the header post; any other id is taken as
        // a comment's.
        if (event.parameters.objId == mPost.id) {
            mPost.my_rating = 1;
            mPost.rating += val;
            TextView rating = (TextView) mHeader.findViewById(R.id.answer_rating);
            // The shown number is parsed and adjusted separately from mPost.rating; for example,
            // "5" with a down vote becomes "4". This relies on the text holding a plain integer,
            // as formHeader set it.
            rating.setText(String.valueOf(Integer.parseInt(rating.getText().toString()) + val));
            // INVISIBLE keeps the buttons' space, so the header layout does not shift after a
            // vote.
            findViewById(R.id.answer_plus).setVisibility(View.INVISIBLE);
            findViewById(R.id.answer_minus).setVisibility(View.INVISIBLE);
            // When the screen came from a Feed, the Feed gets the same change so it matches the
            // header post.
            if (mFeed != null) {
                mFeed.my_rating = 1;
                mFeed.rating = mFeed.rating + val;
            }
        } else {
            // The adapter receives the comment's id and the same +1 or -1.
            mAdapter.updateCommentRating(event.parameters.objId, val);
        }
    }

    @Subscribe
    public void onPostAdded(PostEvents.Out.Success event) {
        // The stored answer info and GoalItemFragment's data both count the new comment before the
        // comments are fetched again. The success handler of that fetch hides the footer.
        DataContext.getInstance().getAnswerInfo().incrementCountComments(mPost.id);
        GoalItemFragment.Updater.increasePostCountComments(getActivity(), mPost.id);
        BusProvider.getInstance().post(new CommentsEvents.In(mPost.id));
    }

    @Subscribe
    public void onPostAddingError(PostEvents.Out.Error event) {
        mFooter.setVisibility(View.GONE);
    }
}
