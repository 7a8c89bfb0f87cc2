package com.netease.mpay.oversea;

public class RefreshAction extends ApiResult {
}
