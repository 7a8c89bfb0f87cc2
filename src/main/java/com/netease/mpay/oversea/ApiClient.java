package com.netease.mpay.oversea;

public class ApiClient {
    public static class ApiStep extends ApiRequest3.ApiStep {
    }
}
