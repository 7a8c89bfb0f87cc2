/*
 * Binds one saved-account row in a RecyclerView: an icon, the account, server and role texts, and
 * a toggle. The adapter passes each row's AccountItem to bind, which chooses a mode. In editor
 * mode only the toggle is clickable and it reports a delete. In normal mode the whole content area
 * is clickable and it reports a select. Both paths call back through the adapter's ItemListener
 * and then log an event with EventTracker.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.LoginIcons;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView accountView;
    private TextView serverView;
    private TextView roleView;
    private final ToggleButton toggleButton;
    private AccountAdapter.ItemListener listener;
    /**
     * Passed only to LoginIcons.create, so it changes the icon style but not which mode the row is
     * in.
     */
    private boolean editable;
    /**
     * The checked state the toggle must show. The toggle's change listener keeps resetting the
     * toggle to this value, so it follows the item's mode and not the user's taps.
     */
    private boolean editorChecked = false;

    public AccountViewHolder(View itemView, boolean editable, AccountAdapter.ItemListener listener) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.netease_mpay_oversea__content);
        iconView = itemView.findViewById(R.id.netease_mpay_oversea__icon);
        accountView = itemView.findViewById(R.id.netease_mpay_oversea__account);
        serverView = itemView.findViewById(R.id.netease_mpay_oversea__server);
        roleView = itemView.findViewById(R.id.netease_mpay_oversea__role);
        toggleButton = itemView.findViewById(R.id.netease_mpay_oversea__control);

        // Reset.
        toggleButton.setChecked(false);

        this.listener = listener;
        this.editable = editable;
    }

    /**
     * Runs on every use of the holder, including recycled ones. The position given here is
     * captured and passed unchanged to onDelete or onSelect.
     */
    void bind(Context context, int checkPos, int position, final AccountAdapter.AccountItem item) {
        LoginType type = item.loginType;
        AccountRecord record = item.record;
        String account = record.account;

        // Show a standard login type as inherit login when the session does not accept it
        if (type.isStandard() && !SdkContext.getSession().isLoginTypeEnabled(type)) {
            type = LoginType.INHERIT;
            // The label replaces the account text only on screen; the listener still receives the
            // original record.
            account = AppResources.getString(context,
                    R.string.netease_mpay_oversea__inherit);
        }

        LoginIcons.Icon itemIcon = LoginIcons.create(context, type, editable);
        iconView.setImageDrawable(itemIcon.getDrawable());

        accountView.setText(account);
        serverView.setText(record.server);
        roleView.setText(record.role);

        // Assigned before setChecked below, so a change listener left over from an earlier bind of
        // this recycled holder sets the toggle to the new state, not the old one.
        editorChecked = item.mode == AccountAdapter.ItemMode.EDITOR;
        toggleButton.setChecked(editorChecked);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Override status change.
                buttonView.setChecked(editorChecked);
            }
        });
        // Only one of the toggle and the content layout is clickable at a time, so a row can be
        // deleted only in editor mode and selected only outside it.
        if (item.mode == AccountAdapter.ItemMode.EDITOR) {
            toggleButton.setClickable(true);
            contentLayout.setClickable(false);
            // The handler checks item.mode again when it fires and ignores the click if the item
            // is no longer in editor mode; a null listener also drops the click.
            toggleButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // User delete.
                    if (item.mode != AccountAdapter.ItemMode.EDITOR)
                        return;

                    if (listener == null)
                        return;

                    listener.onDelete(position, item.record);
                    // The fixed event name delete is logged only after the listener has run.
                    EventTracker.getInstance().trackEvent(view.getContext(), "delete");
                }
            }.create());
        } else {
            toggleButton.setClickable(false);
            contentLayout.setClickable(true);
            contentLayout.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    if (item.mode == AccountAdapter.ItemMode.EDITOR)
                        return;

                    if (listener == null)
                        return;

                    listener.onSelect(position, item.record);
                    // The select event is tagged with the record's source rather than a fixed
                    // name.
                    EventTracker.getInstance().trackEvent(view.getContext(), item.record.source);
                }
            }.create());
        }
    }
}
