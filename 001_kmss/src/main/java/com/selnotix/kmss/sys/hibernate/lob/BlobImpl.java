/*
 * Read-only in-memory Blob over a byte array whose length is fixed at construction. Whole-content
 * reads share one stream that is rewound on each later request, while ranged reads copy from the
 * array. Write, search and truncate calls change nothing and return 0 or null.
 */
package com.selnotix.kmss.sys.hibernate.lob;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BlobImpl implements Blob {
  private final byte[] data;
  private final ByteArrayInputStream stream;
  private int length;
  private boolean needsReset = false;

  /**
   * The array is kept as given, so later changes by the caller show through every read.
   */
  public BlobImpl(byte[] bytes) {
    data = bytes;
    stream = new ByteArrayInputStream(bytes);
    length = bytes.length;
  }

  @Override
  public long length() throws SQLException {
    return length;
  }

  @Override
  public void truncate(long pos) throws SQLException {
  }

  @Override
  public byte[] getBytes(long pos, int len) throws SQLException {
    // Reads from the 1-based pos without touching the shared stream. The result is always len
    // bytes, left as zeros past the end of the data.
    byte[] buf = new byte[len];
    new ByteArrayInputStream(data, (int) pos - 1, len).read(buf, 0, len);
    return buf;
  }

  @Override
  public int setBytes(long pos, byte[] bytes) throws SQLException {
    return 0;
  }

  @Override
  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
    return 0;
  }

  @Override
  public long position(byte[] bytes, long pos) throws SQLException {
    return 0;
  }

  @Override
  public InputStream getBinaryStream() throws SQLException {
    // The first call hands out the stream as is; later calls reset it to its start, since no mark
    // is set, so the stream is shared and an earlier reader's position is lost.
    if (needsReset) {
      stream.reset();
    }
    needsReset = true;
    return stream;
  }

  @Override
  public InputStream getBinaryStream(long pos, long length) throws SQLException {
    // For data {10,20,30,40}, pos 3 and length 2 give a stream of {30,40}.
    byte[] bytes = getBytes(pos, (int) length);
    return new ByteArrayInputStream(bytes);
  }

  @Override
  public OutputStream setBinaryStream(long pos) throws SQLException {
    return null;
  }

  @Override
  public long position(Blob blob, long pos) throws SQLException {
    return 0;
  }

  @Override
  public void free() throws SQLException {
  }
}
