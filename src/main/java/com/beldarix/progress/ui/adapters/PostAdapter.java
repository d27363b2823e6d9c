/*
 * Binds Post items to list rows showing the author's avatar and name, post type, goal header,
 * date, body, comment count, rating, vote buttons and attached images. createView inflates a row
 * once and stores its subviews in a ViewHolder kept as the view's tag. fillView reads that tag
 * back, so it only accepts views made by createView. The comments label, unread background color
 * and helper objects are prepared once in the constructor and shared by every row.
 */
package com.beldarix.progress.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.classes.ImagesMaker;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.utils.DateUtils;
import com.beldarix.progress.utils.HtmlUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends BaseAdapter<Post> {

    /**
     * Holds the row's subviews so fillView does not search the view tree on each bind.
     */
    static class ViewHolder {
        ImageView userAvatar;
        View ratingPlus;
        View ratingMinus;
        TextView postHeader;
        TextView postType;
        TextView postBody;
        TextView postComments;
        TextView postDate;
        TextView postRating;
        TextView postUsername;
        ViewGroup postImagesContainer;

        View postBackground;
    }

    private ImagesMaker mImagesMaker;
    private CircleTransform circleTransform;
    private String mComments;
    private int mUnreadColor;
    private SPHelper mSPHelper;

    public PostAdapter(Context context, List<Post> objects) {
        super(context, objects);
        circleTransform = new CircleTransform();
        mImagesMaker = new ImagesMaker();

        mSPHelper = new SPHelper(context);
        // The label and the unread color are read from resources once here rather than on every
        // bind.
        mComments = context.getString(R.string.answers_comments);
        mUnreadColor = context.getResources().getColor(R.color.messages_unread_back);
    }

    @Override
    protected View createView() {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied
        // here.
        View view = mLayoutInflater.inflate(R.layout.answer_list_item, null);
        ViewHolder h = new ViewHolder();
        h.userAvatar = (ImageView) view.findViewById(R.id.answer_user_avatar);
        h.ratingPlus = view.findViewById(R.id.answer_plus);
        h.ratingMinus = view.findViewById(R.id.answer_minus);
        h.postUsername = (TextView) view.findViewById(R.id.answer_username);
        h.postType = (TextView) view.findViewById(R.id.answer_type);
        h.postHeader = (TextView) view.findViewById(R.id.answer_header);
        h.postDate = (TextView) view.findViewById(R.id.answer_when);
        h.postBody = (TextView) view.findViewById(R.id.answer_body);
        h.postComments = (TextView) view.findViewById(R.id.answer_count_comments);
        h.postRating = (TextView) view.findViewById(R.id.answer_rating);

        h.postBackground = view.findViewById(R.id.answer_container);
        // The comments area of a list row is made non-clickable and transparent, so it does not
        // consume taps itself.
        view.findViewById(R.id.answer_comments_container).setClickable(false);
        view.findViewById(R.id.answer_comments_container).setBackgroundColor(Color.TRANSPARENT);

        h.postImagesContainer = (ViewGroup) view.findViewById(R.id.answer_images);

        view.setTag(h);

        return view;
    }

    @Override
    protected void fillView(View view, Post item) {
        ViewHolder h = (ViewHolder) view.getTag();

        // The item's avatar path is appended to a fixed host prefix and passed through imageUrl,
        // and the image is drawn through the shared CircleTransform.
        Picasso.with(getContext())
                .load(BeldaRixClient.imageUrl("http://app-host.example/" + item.avatar))
                .transform(circleTransform)
                .into(h.userAvatar);
        formProfileLink(h.userAvatar, item.user_id);
        formProfileLink(h.postUsername, item.user_id);
        h.postUsername.setText(mSPHelper.getUserName(item.username));
        h.postType.setText(mSPHelper.getHumanReadableType(item.type));
        h.postHeader.setText(HtmlUtils.getTrimmedHtml(item.goal_name));
        h.postDate.setText(DateUtils.getHumanReadableTimeFromEvent(item.date));
        h.postBody.setText(HtmlUtils.getTrimmedHtml(item.msg));
        // For example, with count_comments 3 the text becomes the comments label followed by "
        // (3)".
        h.postComments.setText(mComments + " (" + item.count_comments + ")");
        h.postRating.setText(String.valueOf(item.rating));
        // Any nonzero unread value, not just 1, gives the unread highlight. A value of 0 sets the
        // background back to transparent, which also resets a reused row that was highlighted
        // before.
        h.postBackground.setBackgroundColor(item.unread == 0 ? Color.TRANSPARENT : mUnreadColor);

        // Both vote buttons get the same visibility, which SPHelper derives from the item.
        h.ratingPlus.setVisibility(SPHelper.getViewVoteVisibility(item));
        h.ratingMinus.setVisibility(SPHelper.getViewVoteVisibility(item));

        // Clearing first leaves only this item's images in the container, even when the view
        // showed another post before.
        h.postImagesContainer.removeAllViews();
        mImagesMaker.insertImages(h.postImagesContainer, item.images, false);
    }
}
