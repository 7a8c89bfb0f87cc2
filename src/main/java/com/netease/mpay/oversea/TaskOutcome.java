/*
 * Carries either a value with success true and no error, or an error with success false and no
 * value; a null value still counts as success.
 */
package com.netease.mpay.oversea;

public class TaskOutcome<T> {
    public final boolean success;
    public final T value;
    public final ErrorInfo error;

    public TaskOutcome(T value) {
        this.success = true;
        this.value = value;
        this.error = null;
    }

    public TaskOutcome(ErrorInfo error) {
        this.success = false;
        this.value = null;
        this.error = error;
    }
}
