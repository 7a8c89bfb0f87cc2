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

/** The grid of login channels on the channel page. */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Holder> {

    public interface OnChannelClick {
        void onChannelClick(LoginType type);
    }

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
    private final List<BindItem<BindItem.Item>> items;
    private final OnChannelClick listener;

    public ChannelAdapter(Context context, int layoutId, List<BindItem<BindItem.Item>> items, OnChannelClick listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BindItem<BindItem.Item> item = items.get(position);
        if (item.data != null) {
            holder.icon.setImageDrawable(item.data.icon.getDrawable());
            holder.title.setText(item.data.name);
        }
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onChannelClick(item.type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
