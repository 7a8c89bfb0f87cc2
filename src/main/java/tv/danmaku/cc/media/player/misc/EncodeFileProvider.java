/*
 * Media data source that forwards every read, size query and close to a callback supplied by the
 * caller. It holds the file only to pass it to getSize and to mark the source as open.
 */
package tv.danmaku.cc.media.player.misc;

import java.io.File;
import java.io.IOException;

public class EncodeFileProvider implements IMediaDataSource {
  private File               mFile;
  private EncodeFileCallback callback;

  public EncodeFileProvider(File file, EncodeFileCallback cb) {
    mFile    = file;
    callback = cb;
  }

  @Override
  public int readAt(long position, byte[] buffer, int offset, int size) {
      return callback.read(position, buffer, offset, size);
  }

  @Override
  public long getSize() throws IOException {
    return callback.getSize(mFile);
  }

  @Override
  public void close() throws IOException {
    // Clearing mFile afterwards makes a second close skip the callback.
    if (mFile != null) {
      callback.close();
    }
    mFile = null;
  }

  public interface EncodeFileCallback {
    int  read(long position, byte[] buffer, int offset, int size);

    long getSize(File file) throws IOException;

    void close() throws IOException;
  }
}
