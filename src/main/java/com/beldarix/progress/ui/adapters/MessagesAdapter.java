/*
 * Binds the Message items of one conversation into chat rows. Each message is placed on the left
 * or the right depending on whether its sender is the user passed to the constructor. The side
 * decides which avatar and arrow are visible and which avatar receives the image, while text and
 * date are bound the same way on both sides.
 */
package com.beldarix.progress.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.model.Message;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Message adapter
 */
public class MessagesAdapter extends BaseAdapter<Message> {

    private CircleTransform circleTransform = new CircleTransform();
    /**
     * Messages whose sender equals this id go on the left; all others go on the right.
     */
    private final long selectedUser;

    public MessagesAdapter(Context context, List<Message> objects, long selectedUser) {
        super(context, objects);
        this.selectedUser = selectedUser;
    }

    @Override
    protected View createView() {
        View rowView = mLayoutInflater.inflate(R.layout.message_list_item, null, false);
        ViewHolder holder = new ViewHolder();
        holder.leftAvatar = (ImageView) rowView.findViewById(R.id.message_avatar_left);
        holder.rightAvatar = (ImageView) rowView.findViewById(R.id.message_avatar_right);
        holder.message = (TextView) rowView.findViewById(R.id.message_text);
        holder.date = (TextView) rowView.findViewById(R.id.message_date);
        holder.leftArrow = rowView.findViewById(R.id.message_arrow_left);
        holder.rightArrow = rowView.findViewById(R.id.message_arrow_right);

        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void fillView(View rowView, Message modelObject) {
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Each branch sets all four visibilities, since a recycled row may come from a message on
        // the other side. For example, with selectedUser 7, a message from sender 7 shows
        // leftAvatar and leftArrow, and one from sender 3 shows the right pair.
        if (modelObject.sender == selectedUser) {
            holder.rightAvatar.setVisibility(View.GONE);
            holder.leftAvatar.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.leftArrow.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(BeldaRixClient.imageUrl("http://goals-site.example/" + modelObject.avatar))
                    .transform(circleTransform)
                    .into(holder.leftAvatar);
        } else {
            holder.leftAvatar.setVisibility(View.GONE);
            holder.rightAvatar.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.leftArrow.setVisibility(View.GONE);
            // Both sides load the message's own avatar field; only the target view differs.
            Picasso.with(getContext())
                    .load(BeldaRixClient.imageUrl("http://goals-site.example/" + modelObject.avatar))
                    .transform(circleTransform)
                    .into(holder.rightAvatar);

        }

        holder.message.setText(modelObject.message);
        // Dates here use DateUtils' message format, not the formats used by the other lists.
        holder.date.setText(DateUtils.getMessageDate(modelObject.added));
    }

    static class ViewHolder {
        ImageView leftAvatar;
        ImageView rightAvatar;
        View leftArrow;
        View rightArrow;
        TextView message;
        TextView date;
    }
}
