/*
 * Binds Feed items into rows of two layouts, chosen by the item's type. "needHelp" entries get a
 * short row whose text is a resource sentence with a gender word filled in. All other entries get
 * a full row with type, date, body, comment count, read-more marker and images. getView inflates a
 * layout and caches its holder only when no recycled row is given, then binds the shared fields
 * and those of the item's own layout.
 */
package com.beldarix.progress.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.classes.ImagesMaker;
import com.beldarix.progress.classes.ProfileLinker;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.model.Feed;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.utils.DateUtils;
import com.beldarix.progress.utils.HtmlUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Items adapter for feed list
 */
public class FeedAdapter extends ArrayAdapter<Feed> {

    /**
     * These are the values returned by getItemViewType, and they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int NEED_HELP_TYPE = 0;
    private static final int OTHER_TYPE = 1;

    private CircleTransform circleTransform = new CircleTransform();
    private ImagesMaker mImagesMaker = new ImagesMaker();

    protected LayoutInflater mLayoutInflater;
    private SPHelper mSPHelper;
    private ProfileLinker mProfileLinker;
    private String mNoActive;
    private String mMale;
    private String mFemale;

    public FeedAdapter(Context context, List<Feed> objects) {
        // The -1 layout resource is never inflated, because getView is overridden and inflates its
        // own layouts.
        super(context, -1, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProfileLinker = new ProfileLinker();
        mSPHelper = new SPHelper(context);
        // mNoActive contains a %1 placeholder, which getView replaces with mMale or mFemale.
        mNoActive = context.getString(R.string.feed_news_no_active);
        mMale = context.getString(R.string.feed_news_no_active_male);
        mFemale = context.getString(R.string.feed_news_no_active_female);
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView passes getView only recycled rows of the item's own layout, so
        // a holder always has the fields its type needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Feed modelObject = getItem(position);
        // Any type other than exactly "needHelp" uses the full layout, and type must not be null
        // here.
        return modelObject.type.equals("needHelp") ? NEED_HELP_TYPE : OTHER_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Feed modelObject;
        ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case NEED_HELP_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.feed_help_list_item, null);
                    holder.feedNoActive= (TextView) convertView.findViewById(R.id.feed_no_active);
                    break;
                case OTHER_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.feed_list_item, null);
                    holder.feedType = (TextView) convertView.findViewById(R.id.feed_type);
                    holder.feedDate = (TextView) convertView.findViewById(R.id.feed_when);
                    holder.feedBody = (TextView) convertView.findViewById(R.id.feed_body);
                    holder.feedComments = (TextView) convertView.findViewById(R.id.feed_count_comments);
                    holder.feedReadMore = (TextView) convertView.findViewById(R.id.feed_read_more);
                    holder.feedImagesContainer = (ViewGroup) convertView.findViewById(R.id.feed_item_images);
                    break;
            }
            // These three ids must exist in both layouts, since they are looked up and bound for
            // either type. The holder fields that belong only to the other layout stay null.
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.feed_user_avatar);
            holder.feedUsername = (TextView) convertView.findViewById(R.id.feed_username);
            holder.feedHeader = (TextView) convertView.findViewById(R.id.feed_header);
            convertView.setTag(holder);
        }

        holder = (ViewHolder)convertView.getTag();
        modelObject = getItem(position);
        Picasso.with(getContext())
                .load(BeldaRixClient.imageUrl("http://goals-site.example/" + modelObject.avatar))
                .transform(circleTransform)
                .into(holder.userAvatar);

        // Both the avatar and the name link to the author's profile.
        mProfileLinker.formProfileLink(holder.userAvatar, modelObject.user_id);
        mProfileLinker.formProfileLink(holder.feedUsername, modelObject.user_id);

        holder.feedUsername.setText(mSPHelper.getUserName(modelObject.username));
        holder.feedHeader.setText(HtmlUtils.getTrimmedHtml(modelObject.header));
        if (type == OTHER_TYPE) {
            holder.feedType.setText(mSPHelper.getHumanReadableType(modelObject.type));
            holder.feedDate.setText(DateUtils.getHumanReadableTimeFromEvent(modelObject.date));
            holder.feedBody.setText(HtmlUtils.getTrimmedHtml(modelObject.text));
            holder.feedComments.setText(String.valueOf(modelObject.count_comments));

            updateReadMore(modelObject.text, holder.feedReadMore);

            // Clearing first keeps a recycled row from showing the previous item's images next to
            // the new ones.
            holder.feedImagesContainer.removeAllViews();
            mImagesMaker.insertImages(holder.feedImagesContainer, modelObject.images, false);
        } else {
            // Any gender other than "female" selects the male word. For example, "female" turns
            // mNoActive's %1 into mFemale, while "male" or "" turns it into mMale.
            String genderWord = modelObject.gender.equals("female") ? mFemale : mMale;
            holder.feedNoActive.setText(mNoActive.replace("%1", genderWord));
        }

        return convertView;
    }

    /**
     * Shows the read-more marker only when SPHelper reports the text as expandable. Otherwise it
     * hides the marker, so a recycled row does not keep a stale one.
     */
    private void updateReadMore(String text, TextView tv) {
        if (mSPHelper.isExpandable(text)) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        ImageView userAvatar;
        TextView feedUsername;
        TextView feedHeader;
        TextView feedType;
        TextView feedDate;
        TextView feedBody;
        TextView feedComments;
        TextView feedReadMore;
        ViewGroup feedImagesContainer;
        TextView feedNoActive;
    }
}
