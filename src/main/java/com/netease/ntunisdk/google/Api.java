package com.netease.ntunisdk.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.netease.ntunisdk.base.AccountInfo;

/**
 * Google 账号及 Play Games 能力的统一接口
 */
public interface Api<T> {

    /**
     * 初始化sdk
     * @param appId     appId
     * @param clientId  OAuth2 Client ID
     * @param projectId 渠道/项目标识
     */
    void init(Activity activity, String appId, String clientId, String projectId);


    /**
     * login
     * @param activity  activity
     */
    void login(Activity activity,CallBack<Boolean> callBack);


    /**
     * onActivityResult
     * @param activity  activity
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 登出
     * @param activity  activity
     */
    void logout(Activity activity, CallBack<Task<Void>> callBack);

    /**
     * 登录
     * @param activity  activity
     */
    void signIn(Activity activity, SignInCallback<T> callBack);

    /**
     * 查询好友列表（玩过同一个游戏）
     * @param activity  activity
     * @param page      page
     * @param reset     reset page
     */
    void queryFriendList(Activity activity, int page, boolean reset, OnQueryFriendListCallBack onQueryFriendListCallBack);

    /**
     * 是否有好友
     */
    boolean hasFriends();

    /**
     * 更新事件
     * @param activity  activity
     * @param id        id
     * @param eventNum  值
     */
    void updateEvent(Activity activity, String id, int eventNum);

    /**
     * 展示成就列表
     * @param activity  activity
     */
    void displayAchievement(Activity activity);

    /**
     * 更新成就状态
     * @param activity  activity
     * @param id        成就id
     * @param status    成就状态
     */
    void updateAchievement(Activity activity, String id, int status, CallBack<Boolean> callBack);

    /**
     * 展示排行榜
     * @param activity  activity
     */
    void displayLeaderboard(Activity activity, String id, CallBack<Boolean> callBack);

    /**
     * 更新排行榜分数
     * @param activity  activity
     * @param value     排行榜值
     */
    void updateRank(Activity activity, String id, double value, CallBack<Boolean> callBack);


    /**
     * 查询个人信息
     * @param activity  activity
     */
    void queryMyAccount(Activity activity, CallBack<AccountInfo> callBack);

    /**
     * 显示个人信息
     * @param activity  activity
     * @param playId    playId
     */
    void showProfile(Activity activity, String playId, CallBack<Boolean> callBack);

    /**
     * 获取邮箱地址
     * @param activity  activity
     */
    void requestEmailFromGoogleAccount(Activity activity, CallBack<String> callBack);

}
