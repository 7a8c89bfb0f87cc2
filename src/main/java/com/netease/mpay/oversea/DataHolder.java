package com.netease.mpay.oversea;

/** The data a screen's pages share (BaseAccountFragment.getData/putData). */
public class DataHolder<T> {
    private final T value;

    public DataHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
