/*
 * Fills the shared icon-and-title rows with each channel's drawable and display name. Clicks are
 * forwarded to BindItemListener as a bind or an unbind request, depending on the item's bound and
 * canUnbind flags.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.view.View;

import com.netease.mpay.oversea.ui.BindItem;

import java.util.List;

/** A list of channels on the bind page: a click binds an unbound one or unbinds a bound one (if it may). */
public class BindAdapter extends BindItemAdapter<BindItem.BindItemState> {

    public interface BindItemListener {
        void onBind(BindItem<BindItem.BindItemState> item);

        void onUnbind(BindItem<BindItem.BindItemState> item);
    }

    private final BindItemListener listener;

    public BindAdapter(Context context, int layoutId, List<BindItem<BindItem.BindItemState>> items, BindItemListener listener) {
        super(context, layoutId, items);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BindItem<BindItem.BindItemState> item = items.get(position);
        holder.icon.setImageDrawable(item.data.icon.getDrawable());
        holder.title.setText(item.data.displayName);
        // A bound channel that cannot be unbound is shown disabled; unbound channels and
        // unbindable bound ones stay enabled.
        holder.itemView.setEnabled(!item.data.bound || item.data.canUnbind);
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Without a listener, clicks are ignored.
                if (listener == null) {
                    return;
                }
                // The same rule decides the click, so a bound item without canUnbind does nothing.
                if (!item.data.bound) {
                    listener.onBind(item);
                } else if (item.data.canUnbind) {
                    listener.onUnbind(item);
                }
            }
        });
    }
}
