package com.example.advertsdkbase;

public final class R {
    private R() {
    }
}
