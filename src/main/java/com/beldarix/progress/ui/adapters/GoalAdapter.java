/*
 * Binds Goal items into goal rows: an owner avatar linked to the profile, an optional cover image,
 * the trimmed HTML name and short description, and the comment and subscription counts. Row
 * creation and recycling come from BaseAdapter; this class supplies only createView and fillView.
 */
package com.beldarix.progress.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.beldarix.progress.R;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.ui.views.CustomFontTextView;
import com.beldarix.progress.utils.HtmlUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoalAdapter extends BaseAdapter<Goal> {

    private CircleTransform circleTransform = new CircleTransform();

    public GoalAdapter(Context context, List<Goal> objects) {
        super(context, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View createView() {
        View rowView = mLayoutInflater.inflate(R.layout.goal_list_item, null, false);
        ViewHolder holder = new ViewHolder();

        holder.userAvatar = (ImageView) rowView.findViewById(R.id.goal_avatar);
        holder.goalBack = (ImageView) rowView.findViewById(R.id.goal_image);
        holder.goalHeader = (CustomFontTextView) rowView.findViewById(R.id.goal_header);
        holder.goalBody = (CustomFontTextView) rowView.findViewById(R.id.goal_body);
        holder.goalComments = (CustomFontTextView) rowView.findViewById(R.id.goal_count_comments);
        holder.goalStars = (CustomFontTextView) rowView.findViewById(R.id.goal_count_stars);
        // fillView shows and hides this spacer together with the cover image.
        holder.avatarExtraSpace = rowView.findViewById(R.id.goal_avatar_extra_spasing);

        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void fillView(View rowView, Goal modelObject) {
        ViewHolder holder = (ViewHolder) rowView.getTag();

        Picasso.with(getContext())
                .load(BeldaRixClient.imageUrl("http://goals-site.example/" + modelObject.avatar_url))
                .transform(circleTransform)
                .into(holder.userAvatar);

        // Tapping the avatar opens the goal owner's profile.
        formProfileLink(holder.userAvatar, modelObject.user_id);

        // TextUtils.isEmpty treats null and "" alike, so a goal with either gets no cover. Both
        // branches set the visibility of the image and the spacer, because a recycled row may
        // still show the previous goal's cover.
        if (!TextUtils.isEmpty(modelObject.img)) {
            holder.goalBack.setVisibility(View.VISIBLE);
            holder.avatarExtraSpace.setVisibility(View.VISIBLE);
            // The cover is loaded without the transform used for the avatar.
            Picasso.with(getContext()).load(BeldaRixClient.imageUrl("http://goals-site.example/" + modelObject.img)).into(holder.goalBack);
        } else {
            holder.goalBack.setVisibility(View.GONE);
            holder.avatarExtraSpace.setVisibility(View.GONE);
        }

        // The name and short description go through the same HTML trimming used for the other list
        // text.
        holder.goalHeader.setText(HtmlUtils.getTrimmedHtml(modelObject.name));
        holder.goalBody.setText(HtmlUtils.getTrimmedHtml(modelObject.descr_short));
        holder.goalComments.setText(String.valueOf(modelObject.count_comments));
        // The stars counter shows count_subscriptions.
        holder.goalStars.setText(String.valueOf(modelObject.count_subscriptions));
    }

    static class ViewHolder {
        ImageView userAvatar;
        ImageView goalBack;
        CustomFontTextView goalHeader;
        CustomFontTextView goalBody;
        CustomFontTextView goalComments;
        CustomFontTextView goalStars;
        View avatarExtraSpace;
    }
}
