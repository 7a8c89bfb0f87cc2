package com.netease.mpay.oversea.ui;

import android.content.Context;

import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.R;

/** A login channel in a list (channel page, bind page) with what the list shows of it. */
public class BindItem<T> {
    public final LoginType type;
    public final T data;

    public BindItem(LoginType type, T data) {
        this.type = type;
        this.data = data;
    }

    public static class ItemIcon extends LoginIcons.Icon {
        private final String label;

        ItemIcon(LoginIcons.Icon icon, String label) {
            super(icon.type, icon.active, icon.getDrawable());
            this.label = label;
        }

        /** the channel's name, shown in place of a nickname */
        public String getLabel() {
            return label;
        }
    }

    /** A channel on the bind page: bound or not, and whether it may be unbound. */
    public static class BindItemState {
        public final ItemIcon icon;
        public final String displayName;
        public final boolean bound;
        public final boolean canUnbind;

        public BindItemState(ItemIcon icon, String displayName, boolean bound, boolean canUnbind) {
            this.icon = icon;
            this.displayName = displayName;
            this.bound = bound;
            this.canUnbind = canUnbind;
        }
    }

    /** A channel on the channel page. */
    public static class Item {
        public final ItemIcon icon;
        public final String name;

        public Item(ItemIcon icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }

    public static ItemIcon create(Context context, LoginType type, boolean active) {
        String label = LoginType.INHERIT == type ? context.getString(R.string.netease_mpay_oversea__inherit) : type.getTypeName();
        return new ItemIcon(LoginIcons.create(context, type, active), label);
    }

    public static ItemIcon of(Context context, LoginType type, boolean active) {
        return create(context, type, active);
    }

    public static ItemIcon getBoundIcon(Context context, LoginType type, boolean grey) {
        return create(context, type, !grey);
    }

    public static ItemIcon getUnboundIcon(Context context, LoginType type, boolean grey) {
        return create(context, type, false);
    }
}
