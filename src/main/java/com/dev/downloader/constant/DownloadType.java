/*
 * Download kinds, each with a lowercase string value used as its label.
 */
package com.dev.downloader.constant;

public enum DownloadType {
    None("none"),
    Other("other"),
    Update("update"),
    List("list"),
    Gdl("gdl"),

    Gph("gph"),
    Gsf("gsf"),
    Patch("patch");

    public String value;

    DownloadType(String value) {
        this.value = value;
    }

}
