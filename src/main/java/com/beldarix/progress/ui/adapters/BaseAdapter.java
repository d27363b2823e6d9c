/*
 * Supplies a row-recycling getView for ArrayAdapter subclasses: getView reuses the recycled row or
 * asks createView for a new one, then hands it to fillView with the item at that position. Because
 * a reused row still holds the previous item's state, fillView must rebind every field it uses.
 */
package com.beldarix.progress.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.beldarix.progress.classes.ProfileLinker;

import java.util.List;

/**
 * Base adapter to simplify work with common methods of most adapters
 * @param <T> model class
 */
public abstract class BaseAdapter<T> extends ArrayAdapter<T> {

    protected LayoutInflater mLayoutInflater;
    private ProfileLinker mProfileLinker;

    public BaseAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProfileLinker = new ProfileLinker();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = getView(convertView);
        T modelObject = getItem(position);
        fillView(rowView, modelObject);
        return rowView;
    }

    private View getView(View convertView) {
        View rowView = convertView;
        // A row is inflated only when the list has no recycled row to offer. getViewTypeCount is
        // not overridden, so every recycled row came from this adapter's createView.
        if (convertView == null) {
            rowView = createView();
        }
        return rowView;
    }

    public void addAll(List<T> list) {
        if (list != null) {
            for (T item : list) {
                add(item);
            }
        }

        // A null list adds nothing, but the list is still notified.
        notifyDataSetChanged();
    }

    /**
     * Inserts items from the list at the top until the current first item is reached
     *
     * @param list new items
     */
    public void addNew(List<T> list) {
        // With an empty adapter, oldFirstItem stays null and nothing is inserted. For example,
        // with items [C, D] and list [A, B, C, D], A goes in at 0 and B at 1, and the loop stops
        // at C (matched by equals), giving [A, B, C, D]. A list that lacks C is inserted whole.
        T oldFirstItem = getCount() > 0 ? getItem(0) : null;

        if (list != null && oldFirstItem != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(oldFirstItem)) {
                    break;
                } else {
                    insert(list.get(i), i);
                }
            }
        }

        notifyDataSetChanged();
    }

    protected void formProfileLink(View toTap, long userId) {
        mProfileLinker.formProfileLink(toTap, userId);
    }

    protected abstract View createView();
    protected abstract void fillView(View rowView, T modelObject);
}
