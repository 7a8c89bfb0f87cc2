/*
 * Receives a friend list together with the request type it answers.
 */
package com.netease.ntunisdk.google;

import com.netease.ntunisdk.base.AccountInfo;

import java.util.List;

public interface OnQueryFriendListCallBack {
    void onFinish(List<AccountInfo> accountInfoList, int type);
}
