// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry).
package com.linecorp.trident.android.binding;

public interface CallBackListener2<A, B> {
    void onCallback(A result, B error);
}
