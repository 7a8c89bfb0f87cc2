package com.dev.fileread;

public final class R {
    private R() {
    }
}
