package com.selnotix.kmss.sys.attachment.io;

import com.selnotix.kmss.sys.filestore.api.io.AbstractInputStream;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Reads the content to store for an attachment. With sys.att.encryption.mode "1" the content
 * comes out AES encrypted behind the header that DecryptionInputStream recognises; with any other
 * mode it passes unchanged.
 */
public class EncryptionInputStream extends FilterInputStream {

	public EncryptionInputStream(InputStream in) throws Exception {
		super(wrap(in));
	}

	private static InputStream wrap(InputStream in) throws Exception {
		if (AbstractInputStream.getConfiguredMode() != AbstractInputStream.MODE_AES) {
			return in;
		}
		byte[] iv = AbstractInputStream.newIv();
		Cipher cipher = AbstractInputStream.cipher(Cipher.ENCRYPT_MODE, iv);
		byte[] header = new byte[AbstractInputStream.MAGIC.length + iv.length];
		System.arraycopy(AbstractInputStream.MAGIC, 0, header, 0, AbstractInputStream.MAGIC.length);
		System.arraycopy(iv, 0, header, AbstractInputStream.MAGIC.length, iv.length);
		return new SequenceInputStream(new ByteArrayInputStream(header), new CipherInputStream(in, cipher));
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}
}
