package com.netease.pharos;

/**
 * Set through setNetlagCallback; netlags results use a plain Callback instead.
 */
public interface NetLagCallback {

    /**
     * netlag结果回调
     *
     * @param success true-正常
     * @param result  global参数
     */
    void onFinish(boolean success, String result);
}
