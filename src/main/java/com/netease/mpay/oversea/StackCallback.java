package com.netease.mpay.oversea;

/** A callback CallbackStack keeps for a state (the stack is its only user). */
public interface StackCallback<T> {
}
