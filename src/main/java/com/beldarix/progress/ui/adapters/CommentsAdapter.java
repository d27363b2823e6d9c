/*
 * Binds Post.Comment items into comment rows and passes taps on the plus and minus controls to a
 * registered listener as vote requests, keyed by comment id. fillView stores the comment id as the
 * tag of each vote control, and onClick reads it back. updateCommentRating later applies the
 * result to the matching item and refreshes the list.
 */
package com.beldarix.progress.ui.adapters;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.utils.DateUtils;
import com.beldarix.progress.utils.HtmlUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsAdapter extends BaseAdapter<Post.Comment> implements View.OnClickListener {

    private SPHelper mSPHelper;
    private CircleTransform circleTransform = new CircleTransform();
    private OnVoteChangeListener mOnVoteChangeListener;

    public CommentsAdapter(Context context, List<Post.Comment> objects) {
        super(context, objects);
        mSPHelper = new SPHelper(context);
    }

    @Override
    protected View createView() {
        View rowView = mLayoutInflater.inflate(R.layout.comment_list_item, null, false);
        ViewHolder holder = new ViewHolder();
        holder.userAvatar = (ImageView) rowView.findViewById(R.id.comment_user_avatar);
        holder.ratingPlus = rowView.findViewById(R.id.comment_plus);
        // The adapter is the click listener for both vote controls of every row. onClick tells the
        // controls apart by view id and finds the comment through the tag.
        holder.ratingPlus.setOnClickListener(this);
        holder.ratingMinus = rowView.findViewById(R.id.comment_minus);
        holder.ratingMinus.setOnClickListener(this);
        holder.commentUsername = (TextView) rowView.findViewById(R.id.comment_username);
        holder.commentDate = (TextView) rowView.findViewById(R.id.comment_when);
        holder.commentBody = (TextView) rowView.findViewById(R.id.comment_body);
        holder.commentRating = (TextView) rowView.findViewById(R.id.comment_rating);

        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void fillView(View rowView, Post.Comment modelObject) {
        ViewHolder holder = (ViewHolder) rowView.getTag();

        Picasso.with(getContext())
                .load(BeldaRixClient.imageUrl("http://goals-site.example/" + modelObject.avatar))
                .transform(circleTransform)
                .into(holder.userAvatar);

        // Tapping the avatar opens the commenter's profile through the base helper.
        formProfileLink(holder.userAvatar, modelObject.user_id);

        holder.commentUsername.setText(mSPHelper.getUserName(modelObject.username));

        holder.commentDate.setText(DateUtils.getHumanReadableTimeFromEvent(modelObject.date));
        holder.commentBody.setText(HtmlUtils.getTrimmedHtml(modelObject.msg));
        // LinkMovementMethod makes links in the HTML-derived body tappable.
        holder.commentBody.setMovementMethod(LinkMovementMethod.getInstance());
        holder.commentRating.setText(String.valueOf(modelObject.rating));
        // The id is autoboxed when stored as the tag and is unboxed again by the (long) cast in
        // onClick.
        holder.ratingPlus.setTag(modelObject.id);
        holder.ratingPlus.setVisibility(SPHelper.getViewVoteVisibility(modelObject));
        holder.ratingMinus.setTag(modelObject.id);
        holder.ratingMinus.setVisibility(SPHelper.getViewVoteVisibility(modelObject));
    }

    /**
     * Reporting the adapter as never empty keeps an AdapterView from switching to its empty view,
     * even when there are no comments.
     */
    public boolean isEmpty() {
        return false;
    }

    public void setOnVoteChangeListener(OnVoteChangeListener listener) {
        this.mOnVoteChangeListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_plus:
                long idPlus = (long) view.getTag();
                // Taps made before a listener is set are ignored.
                if (mOnVoteChangeListener != null) {
                    mOnVoteChangeListener.onVoteUp(idPlus);
                }
                break;
            case R.id.comment_minus:
                long idMinus = (long) view.getTag();
                if (mOnVoteChangeListener != null) {
                    mOnVoteChangeListener.onVoteDown(idMinus);
                }
                break;
        }
    }

    /**
     * Finds the first comment with the given id, adds changeValue to its rating, sets my_rating to
     * 1 and redraws. For example, rating 5 with changeValue -1 becomes 4. An id that is not in the
     * list changes nothing.
     */
    public void updateCommentRating(long objId, int changeValue) {
        for (int i = 0; i < getCount(); i++) {
            Post.Comment comment = getItem(i);
            if (comment.id == objId) {
                comment.rating += changeValue;
                comment.my_rating = 1;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public interface OnVoteChangeListener {
        void onVoteUp(long commentId);
        void onVoteDown(long commentId);
    }

    /**
     * Caches the row's child views so fillView can skip repeated findViewById lookups.
     */
    static class ViewHolder {
        ImageView userAvatar;
        View ratingPlus;
        View ratingMinus;
        TextView commentUsername;
        TextView commentDate;
        TextView commentBody;
        TextView commentRating;
    }

}
