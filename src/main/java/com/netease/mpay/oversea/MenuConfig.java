/*
 * Sets the order in which the user centre shows its menu entries, by key.
 */
package com.netease.mpay.oversea;

/**
 * 用户中心的菜单: 按此顺序显示页面中存在的入口
 */
public class MenuConfig {
    public static final String[] entryKeys = {"bind", "security_email", "quick_login", "restore_account",
            "gen_migrate_code", "account_deletion", "cmp_settings", "logout"};
}
