/*
 * Declares native calls that open a named asset from an asset manager as a long handle, read bytes
 * from that handle at a given position, and close it; openAsset comes first, and its handle is
 * what the other two take.
 */
package tv.danmaku.cc.media.player.nativeHelper;

public class NativeHelperApi {

    public native long openAsset(Object assetManager, String assetName);


    public native int readAsset(long handle, byte[] buffer, int offset, int length, long position);


    public native void closeAsset(long handle);

}
