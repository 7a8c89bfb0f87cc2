/*
 * Contract of a screen recorder: start with video settings and an output URI, ask whether it is
 * recording, and stop.
 */
package com.netease.onmyoji;

public interface ScreenRecordInterface {
    int startScreenRecording(int width, int height, int bitrate, int timeLimit, int framerate, int fileFormat, String outputFileUri);

    int isScreenRecording();

    void stopScreenRecording();
}
