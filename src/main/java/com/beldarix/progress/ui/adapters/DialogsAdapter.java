/*
 * Binds Dialog items into conversation-list rows: the partner's avatar and name, the last message
 * with its date, and a small avatar of whoever sent that message. The profile from DataContext is
 * read once in the constructor. fillView compares it with each dialog's sender to choose the
 * sender avatar and to decide on the unread highlight.
 */
package com.beldarix.progress.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.model.Dialog;
import com.beldarix.progress.model.Profile;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Dialog adapter
 */
public class DialogsAdapter extends BaseAdapter<Dialog> {

    private CircleTransform mCircleTransform = new CircleTransform();
    private Profile mProfile;
    private int mUnreadColor;

    public DialogsAdapter(Context context, List<Dialog> objects) {
        super(context, objects);
        // The color is resolved once, so fillView only applies the stored value.
        mUnreadColor = context.getResources().getColor(R.color.messages_unread_back);
        // This profile is held for the adapter's lifetime and compared with each dialog's sender
        // in fillView.
        mProfile = DataContext.getInstance().getProfile();
    }

    @Override
    protected View createView() {
        View rowView = mLayoutInflater.inflate(R.layout.dialog_list_item, null, false);
        ViewHolder holder = new ViewHolder();

        holder.userAvatar = (ImageView) rowView.findViewById(R.id.dialog_user_avatar);
        holder.username = (TextView) rowView.findViewById(R.id.dialog_username);
        holder.senderAvatar = (ImageView) rowView.findViewById(R.id.dialog_sender_avatar);
        holder.message = (TextView) rowView.findViewById(R.id.dialog_message);
        holder.date = (TextView) rowView.findViewById(R.id.dialog_when);

        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void fillView(View rowView, Dialog modelObject) {
        ViewHolder holder = (ViewHolder) rowView.getTag();

        Picasso.with(getContext())
                .load(BeldaRixClient.imageUrl("http://goals-site.example/" + modelObject.avatar))
                .transform(mCircleTransform)
                .into(holder.userAvatar);

        // If this profile sent the last message, its own avatar_url is shown. Otherwise the
        // dialog's avatar is used, so both avatars then show the same image.
        Picasso.with(getContext())
                .load(BeldaRixClient.imageUrl("http://goals-site.example/" + (modelObject.sender == mProfile.id ? mProfile.avatar_url : modelObject.avatar)))
                .transform(mCircleTransform)
                .into(holder.senderAvatar);

        formProfileLink(holder.userAvatar, modelObject.user_id);

        holder.username.setText(modelObject.username);
        holder.message.setText(modelObject.message);
        holder.date.setText(DateUtils.getHumanReadableDate(modelObject.added));

        // Only unread dialogs whose last message came from the other user are highlighted. Every
        // other case sets the background back to transparent, because a recycled row may still
        // carry the highlight from its previous dialog.
        if (modelObject.unread == 1 && modelObject.user_id == modelObject.sender) {
            // message from user to us
            rowView.setBackgroundColor(mUnreadColor);
        } else {
            rowView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    static class ViewHolder {
        ImageView userAvatar;
        TextView username;
        ImageView senderAvatar;
        TextView message;
        TextView date;
    }

}
