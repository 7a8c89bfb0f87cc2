/*
 * Base RecyclerView adapter for channel lists. It inflates the given item layout for each new
 * holder and takes the item count from the list passed in. Subclasses bind the icon, the title and
 * click handling in onBindViewHolder.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.BindItem;

import java.util.List;

/** A list of channel items, each an icon and a title in the given item layout (the bind page's and the channel page's). */
abstract class BindItemAdapter<T> extends RecyclerView.Adapter<BindItemAdapter.Holder> {

    /**
     * Looks up the icon and title views once per inflated row so later binds can reuse them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.netease_mpay_oversea__icon);
            title = itemView.findViewById(R.id.netease_mpay_oversea__title);
        }
    }

    private final Context context;
    private final int layoutId;
    protected final List<BindItem<T>> items;

    BindItemAdapter(Context context, int layoutId, List<BindItem<T>> items) {
        this.context = context;
        this.layoutId = layoutId;
        // The list is stored as passed, not copied, so the item count follows later changes to it.
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
