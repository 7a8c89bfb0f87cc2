// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// data as loaded.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
