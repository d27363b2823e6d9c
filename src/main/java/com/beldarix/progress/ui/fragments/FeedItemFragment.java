/*
 * Shows one feed entry passed in as a serialized Feed argument: author avatar cropped by
 * CircleTransform, user name, event type, header, relative time, HTML body with clickable links,
 * comment count and a row of images. newInstance stores the feed in the arguments, onCreate reads
 * it back, and onViewCreated fills the views and wires the back button, which posts a
 * PopBackStackEvent on the bus.
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.classes.ImagesMaker;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.model.Feed;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.utils.DateUtils;
import com.squareup.picasso.Picasso;

public class FeedItemFragment extends BaseFragment {

    private static final String FEED_KEY = "feed";
    private Feed mFeed;

    /**
     * Factory that puts the feed into the arguments rather than a field, so it travels with the
     * fragment.
     */
    public static FeedItemFragment newInstance(final Feed feed) {
        final FeedItemFragment fif = new FeedItemFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(FEED_KEY, feed);
        fif.setArguments(bundle);
        return fif;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments hold the feed, and the framework keeps them on recreation too.
        initFromArguments(getArguments());
    }

    private void initFromArguments(final Bundle bundle) {
        // With no arguments mFeed stays null, and onViewCreated then leaves the content views
        // unfilled.
        if (bundle != null) {
            mFeed = (Feed) bundle.getSerializable(FEED_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_item, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a feed, only the back button is wired.
        if (mFeed != null) {
            updateViews();
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.feed_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BusProvider.getInstance().post(new PopBackStackEvent(false));
            }
        });
    }

    private void updateViews() {
        final ImageView avatar = (ImageView) findViewById(R.id.feed_user_avatar);
        Picasso.with(getActivity())
                .load(BeldaRixClient.imageUrl("http://goals.example/" + mFeed.avatar))
                .transform(new CircleTransform())
                .into(avatar);
        final SPHelper spHelper = new SPHelper(getActivity());
        final TextView username = (TextView)findViewById(R.id.feed_username);
        // SPHelper turns the raw user name and event type into display text.
        username.setText(spHelper.getUserName(mFeed.username));
        final TextView type = (TextView)findViewById(R.id.feed_type);
        type.setText(spHelper.getHumanReadableType(mFeed.type));
        final TextView header = (TextView)findViewById(R.id.feed_header);
        header.setText(mFeed.header);
        final TextView when = (TextView)findViewById(R.id.feed_when);
        when.setText(DateUtils.getHumanReadableTimeFromEvent(mFeed.date));
        final TextView body = (TextView)findViewById(R.id.feed_body);
        body.setText(Html.fromHtml(mFeed.text));
        // LinkMovementMethod makes links in the HTML body tappable.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        final TextView comments = (TextView)findViewById(R.id.feed_count_comments);
        comments.setText(String.valueOf(mFeed.count_comments));
        final ViewGroup images = (ViewGroup)findViewById(R.id.feed_images);
        // The feed's images are added to the container through ImagesMaker.
        new ImagesMaker().insertImages(images, mFeed.images, true);
    }
}
