package com.selnotix.kmss.sys.filestore.api.io;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * How stored files are encrypted (sys.att.encryption.mode): 0 plain, 1 AES (CTR, key from the
 * SHA-256 of sys.att.encryption.key). An encrypted file starts with MAGIC and a 16-byte IV, so a
 * reader can tell encrypted from plain files whatever the mode is now.
 */
public abstract class AbstractInputStream extends InputStream {

	public static final int MODE_NONE = 0;

	public static final int MODE_AES = 1;

	public static final byte[] MAGIC = "KMSSAES1".getBytes(StandardCharsets.US_ASCII);

	private static final int IV_LENGTH = 16;

	public static int getConfiguredMode() {
		String mode = ResourceUtil.getKmssConfigString("sys.att.encryption.mode");
		return StringUtil.isNull(mode) ? MODE_NONE : Integer.parseInt(mode.trim());
	}

	/**
	 * A stream of the plain content of a stored file. The file's header tells whether it was
	 * encrypted, so files written under an earlier mode are read as well.
	 */
	public static InputStream createDecryptStream(InputStream in, int mode) throws IOException {
		return (InputStream) open(in)[0];
	}

	/**
	 * Looks at the start of the stream: returns {plain content stream, Boolean encrypted}.
	 */
	public static Object[] open(InputStream in) throws IOException {
		PushbackInputStream pin = new PushbackInputStream(in, MAGIC.length + IV_LENGTH);
		byte[] head = new byte[MAGIC.length + IV_LENGTH];
		int n = 0;
		while (n < head.length) {
			int r = pin.read(head, n, head.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		if (n == head.length && Arrays.equals(Arrays.copyOf(head, MAGIC.length), MAGIC)) {
			byte[] iv = Arrays.copyOfRange(head, MAGIC.length, head.length);
			try {
				return new Object[] { new CipherInputStream(pin, cipher(Cipher.DECRYPT_MODE, iv)), Boolean.TRUE };
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		if (n > 0) {
			pin.unread(head, 0, n);
		}
		return new Object[] { pin, Boolean.FALSE };
	}

	public static byte[] newIv() {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		return iv;
	}

	public static Cipher cipher(int opMode, byte[] iv) throws GeneralSecurityException {
		String key = ResourceUtil.getKmssConfigString("sys.att.encryption.key");
		if (StringUtil.isNull(key)) {
			throw new GeneralSecurityException("sys.att.encryption.key is not set");
		}
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(opMode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
