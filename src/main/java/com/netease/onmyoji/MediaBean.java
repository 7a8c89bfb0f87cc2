/*
 * One image entry of the picker: its id, file path, size in KB and display name.
 */
package com.netease.onmyoji;

public class MediaBean {
    public int id;
    public String path;
    public int size;        // KB
    public String displayName;

    public MediaBean(int id, String path, int size, String displayName) {
        this.id = id;
        this.path = path;
        this.size = size;
        this.displayName = displayName;
    }
}
