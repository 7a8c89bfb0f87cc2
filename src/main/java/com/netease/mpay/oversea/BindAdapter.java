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

/** A list of channels on the bind page: a click binds an unbound one or unbinds a bound one (if it may). */
public class BindAdapter extends RecyclerView.Adapter<BindAdapter.Holder> {

    public interface BindItemListener {
        void onBind(BindItem<BindItem.BindItemState> item);

        void onUnbind(BindItem<BindItem.BindItemState> item);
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
    private final List<BindItem<BindItem.BindItemState>> items;
    private final BindItemListener listener;

    public BindAdapter(Context context, int layoutId, List<BindItem<BindItem.BindItemState>> items, BindItemListener listener) {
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
        final BindItem<BindItem.BindItemState> item = items.get(position);
        holder.icon.setImageDrawable(item.data.icon.getDrawable());
        holder.title.setText(item.data.displayName);
        holder.itemView.setEnabled(!item.data.bound || item.data.canUnbind);
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener == null) {
                    return;
                }
                if (!item.data.bound) {
                    listener.onBind(item);
                } else if (item.data.canUnbind) {
                    listener.onUnbind(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
