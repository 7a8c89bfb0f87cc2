/*
 * Carries an order's status and error reason to SdkBase.checkOrderDone; the status defaults to 0
 * and the reason to "" until set.
 */
package com.netease.ntunisdk.base;

/**
 * 订单信息
 */
public class OrderInfo {
    private int orderStatus;
    private String orderErrReason = "";

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }
}
