package tv.danmaku.cc.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
  /*
   * Read data at the position into the buffer.
   * Return number of bytes read, or negative error code.
   */
  int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

  /*
   * Return the total size of the media data.
   */
  long getSize() throws IOException;

  /**
   * Releases the source; the implementations here ignore calls after the first.
   */
  void close() throws IOException;
}
