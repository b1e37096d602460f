package com.selnotix.kmss.sys.attachment.io;

import com.selnotix.kmss.sys.filestore.api.io.AbstractInputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads stored attachment content: content written AES encrypted (it starts with the header of
 * EncryptionInputStream) comes out decrypted, any other content unchanged.
 */
public class DecryptionInputStream extends FilterInputStream {

	private final boolean aesEncryption;

	public DecryptionInputStream(InputStream in) throws IOException {
		this(AbstractInputStream.open(in));
	}

	private DecryptionInputStream(Object[] opened) {
		super((InputStream) opened[0]);
		this.aesEncryption = (Boolean) opened[1];
	}

	/** Whether the stored content was encrypted. */
	public boolean isAESEncryption() {
		return aesEncryption;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}
}
