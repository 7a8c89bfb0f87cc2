/*
 * Binds each channel's icon and name into a row and reports clicks to OnChannelClick by login
 * type.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.view.View;

import com.netease.mpay.oversea.ui.BindItem;

import java.util.List;

/** The grid of login channels on the channel page. */
public class ChannelAdapter extends BindItemAdapter<BindItem.Item> {

    public interface OnChannelClick {
        void onChannelClick(LoginType type);
    }

    private final OnChannelClick listener;

    public ChannelAdapter(Context context, int layoutId, List<BindItem<BindItem.Item>> items, OnChannelClick listener) {
        super(context, layoutId, items);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BindItem<BindItem.Item> item = items.get(position);
        // Items without data skip setting the icon and title but still get a click listener.
        if (item.data != null) {
            holder.icon.setImageDrawable(item.data.icon.getDrawable());
            holder.title.setText(item.data.name);
        }
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    // The click passes item.type, which is read even when data is null.
                    listener.onChannelClick(item.type);
                }
            }
        });
    }
}
