/*
 * Exposes a native Base64 encoder that turns a byte array into text.
 */
package tv.danmaku.cc.media.player.ffmpeg;

public class FFmpegApi {
  public native static String av_base64_encode(byte[] in);
}
