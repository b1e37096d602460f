/*
 * Wraps a JDBC Blob and forwards every Blob call to it through getWrappedBlob. The wrapped Blob is
 * transient, so once the wrapper has been serialized and read back the field is null. Each
 * forwarded call then throws IllegalStateException rather than reaching a null reference.
 */
package com.selnotix.kmss.sys.hibernate.lob;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * 可序列化的Blob：包装一个Blob，序列化时只保留可序列化的被包装对象（如BlobImpl）
 */
public class SerializableBlob implements Serializable, Blob {

	private static final long serialVersionUID = 1L;

	/**
	 * Java serialization skips transient fields, so after deserialization this final field is
	 * null; nothing in this class sets it again.
	 */
	private final transient Blob blob;

	public SerializableBlob(Blob blob) {
		this.blob = blob;
	}

	/**
	 * Single access point for the wrapped Blob, so every Blob method below shares this check. A
	 * null Blob passed to the constructor fails the same way on its first use.
	 */
	public Blob getWrappedBlob() {
		if (blob == null) {
			throw new IllegalStateException("Blobs may not be accessed after serialization");
		}
		return blob;
	}

	@Override
	public long length() throws SQLException {
		return getWrappedBlob().length();
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		return getWrappedBlob().getBytes(pos, length);
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		return getWrappedBlob().getBinaryStream();
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return getWrappedBlob().getBinaryStream(pos, length);
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		return getWrappedBlob().position(pattern, start);
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		return getWrappedBlob().position(pattern, start);
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		return getWrappedBlob().setBytes(pos, bytes);
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		return getWrappedBlob().setBytes(pos, bytes, offset, len);
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		return getWrappedBlob().setBinaryStream(pos);
	}

	@Override
	public void truncate(long len) throws SQLException {
		getWrappedBlob().truncate(len);
	}

	@Override
	public void free() throws SQLException {
		getWrappedBlob().free();
	}

}
