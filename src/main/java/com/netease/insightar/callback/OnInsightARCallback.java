package com.netease.insightar.callback;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARResult;

/**
 * Listener the engine calls with each frame's tracking result, with anchor add, update and remove
 * events, with recognized product events and with errors.
 */
public interface OnInsightARCallback {
    /**
     *  在一次相机帧数据刷新时触发的回调函数
     * @param result 本次回调对应的跟踪结果数据
     */
    void onTracking(InsightARResult result);

    /**
     * 在产生一个新的锚点时触发的回调函数
     * @param insightARAnchorData  产生的锚点数据
     */
    void onAnchorAdded(InsightARAnchorData insightARAnchorData);

    /**
     * 在更新一个锚点时触发的回调函数
     * @param insightARAnchorData 更新的锚点数据
     */
    void onAnchorUpdated(InsightARAnchorData insightARAnchorData);

    /**
     * 在移除一个锚点时触发的回调函数
     * @param insightARAnchorData 移除的锚点数据
     */
    void onAnchorRemoved(InsightARAnchorData insightARAnchorData);

    /**
     * 在产品事件识别时触发的回调函数
     * @param eventID 事件名，用来标记不同的产品事件
     */
    void onProductEventRecognized(String eventID);

    /**
     * 在发生错误的时候触发的回调函数
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    void onARError(int errorCode, String errorMessage);
}
