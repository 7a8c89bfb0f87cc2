package com.netease.ntunisdk.base.constant;

/**
 * 结果状态常量
 */
public enum ResultStatus {
    /**
     * 成功
     */
    Suc("suc"),
    /**
     * 失败
     */
    Fail("fail"),
    /**
     * 取消
     */
    Cancel("cancel"),
    /**
     * 校验中
     */
    Checking("checking"),
    /**
     * 需要重新登录
     */
    NeedRelogin("needRelogin"),;
    /**
     * 状态值
     */
    public  String statusValue;

    /**
     * 构造函数
     *
     * @param status 状态
     */
    ResultStatus(String status) {
        // Each constant keeps the string given at declaration, e.g. NeedRelogin holds
        // "needRelogin".
        statusValue = status;
    }
}
