/*
 * Holds the key and payload of one posted event; the dispatch thread copies it for each receiver
 * and sets observer on each copy before sending it.
 */
package com.netease.ntunisdk.core.bus;

final class EventTask<T> {
    public final String key;
    public final T data;

    public Observer observer;

    public EventTask(String key, T data){
        this.key = key;
        this.data = data;
    }
    public EventTask(EventTask<T> eventTask){
        this.key = eventTask.key;
        this.data = eventTask.data;
    }

    @Override
    public final String toString() {
        return "EventTask{" +
                "mKey='" + key + '\'' +
                ", mData=" + data +
                '}';
    }
}
