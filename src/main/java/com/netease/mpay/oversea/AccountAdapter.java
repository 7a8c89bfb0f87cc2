/*
 * Feeds a RecyclerView with rows of saved account records. Each AccountItem pairs a record with
 * its login type and a display mode. The adapter inflates the account item layout and leaves
 * binding to AccountViewHolder, which receives the editable flag and the select and delete
 * listener. setMode switches every item between normal and editor mode at once and then redraws
 * the list.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The account history list (rows held by {@link AccountViewHolder}). */
public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    public enum ItemMode {
        NORMAL, EDITOR
    }

    public interface ItemListener {
        void onSelect(int position, AccountRecord record);

        void onDelete(int position, AccountRecord record);
    }

    public static class AccountItem {
        public final LoginType loginType;
        public final AccountRecord record;
        public ItemMode mode = ItemMode.NORMAL;

        public AccountItem(AccountRecord record) {
            this.record = record;
            // The login type is resolved once from the record's numeric id when the item is built.
            this.loginType = LoginType.fromId(record.loginType);
        }
    }

    private final Context context;
    /**
     * The caller's list is held by reference, so its later changes appear here after a notify
     * call.
     */
    private final List<AccountItem> items;
    private final boolean editable;
    private final ItemListener listener;
    private int checkPos = -1;

    public AccountAdapter(Context context, List<AccountItem> items, boolean editable, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.editable = editable;
        this.listener = listener;
    }

    public void setMode(ItemMode mode) {
        for (AccountItem item : items) {
            item.mode = mode;
        }
        // The mode is stored on each item, so the whole data set is rebound instead of single
        // rows.
        notifyDataSetChanged();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.netease_mpay_oversea__account_item, parent, false),
                editable, listener);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        holder.bind(context, checkPos, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
