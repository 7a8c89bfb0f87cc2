/*
 * Media data source over a packaged asset: the descriptor supplies the length, while reads go
 * through a native asset handle opened by setAssetManger. That handle stays 0 until setAssetManger
 * runs, so it should be called before readAt or close use it.
 */
package tv.danmaku.cc.media.player.misc;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import tv.danmaku.cc.media.player.nativeHelper.NativeHelperApi;

public class LargeRawDataSourceProvider implements IMediaDataSource {
  private final String TAG = "IJKMEDIA-RDS";
  private NativeHelperApi mNativeHelperApi = new NativeHelperApi();
  private AssetFileDescriptor mDescriptor = null;
  private long mNativeAssetPtr = 0;

  public LargeRawDataSourceProvider(AssetFileDescriptor fd_) {
    mDescriptor = fd_;
  }

  public void setAssetManger(AssetManager assetManager_, String assetName) {
    mNativeAssetPtr = mNativeHelperApi.openAsset(assetManager_, assetName);
  }

  @Override
  public int readAt(long position, byte[] buffer, int offset, int size) {
    // A position exactly at the end is not rejected here; it falls through to a zero-length read.
    if (position > mDescriptor.getLength()) {
      Log.d(TAG, String.format("position(%d) >= mDescriptor.getLength()(%d)",
              position, mDescriptor.getLength()));
      return -1;
    }
    // Clamp the read to the end of the asset and to the buffer length
    if ((position + size) >= mDescriptor.getLength()) {
      // Example: length 1000, position 900 and size 4096 give a 100-byte read.
      int currentSize = (int) (mDescriptor.getLength() - position);
      if (currentSize > buffer.length) {
        currentSize = buffer.length;
      }
      size = currentSize;
    }
    int len = mNativeHelperApi.readAsset(mNativeAssetPtr, buffer, offset, size, position);
    return len;
  }

  @Override
  public long getSize() throws IOException {
    return mDescriptor.getLength();
  }

  @Override
  public void close() throws IOException {
    // Only the first close releases the descriptor and the native handle, since the descriptor is
    // nulled afterwards.
    if (mDescriptor != null) {
      mDescriptor.close();
      mNativeHelperApi.closeAsset(mNativeAssetPtr);
    }
    mDescriptor = null;
  }
}
