package com.netease.sdk.notificationkit;

import org.json.JSONObject;

public interface NotificationListener {
    /** {"code": 0 进行中 | 1 完成 | 2 失败或取消, "bytes": 已下载, "size": 总长度} */
    JSONObject onReceiveData();

    /** 刚显示到通知栏的内容 */
    void onSendData(JSONObject jsonObject);
}
