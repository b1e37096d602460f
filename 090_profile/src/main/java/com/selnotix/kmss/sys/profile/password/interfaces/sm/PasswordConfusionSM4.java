/*
 * Provides SM4 string encryption. The constructors check for a 16-byte UTF-8 key and pick ECB or
 * CBC mode, and CBC also needs a 16-byte iv. encrypt and decrypt dispatch on the stored mode to
 * the ECB or CBC method. Each of these converts text to UTF-8, calls the SM4 helper, and turns
 * cipher bytes into hex or Base64 through encode and decode, so both sides must share key, iv,
 * mode and encoding.
 */
package com.selnotix.kmss.sys.profile.password.interfaces.sm;

import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionDecrypt;
import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionEncrypt;
import com.selnotix.kmss.util.StringUtil;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PasswordConfusionSM4 implements IPasswordConfusionEncrypt,
		IPasswordConfusionDecrypt {
	public static final String UTF8 = "UTF-8";
	public static final String SM4_MODE_ECB = "ECB";
	public static final String SM4_MODE_CBC = "CBC";

	private String mode;

	private String secretKey;

	private String iv;

	private boolean enabledBase64Encode;

	public boolean isEnabledBase64Encode() {
		return enabledBase64Encode;
	}

	public PasswordConfusionSM4() throws Exception {
		this(false);
	}

	/**
	 * The shorter constructors use a fixed built-in key and iv and select ECB mode. In ECB mode
	 * the iv is neither checked nor stored.
	 */
	public PasswordConfusionSM4(boolean enabledBase64Encode) throws Exception {
		this("YOUR_SM4_KEY_16B", "YOUR_SM4_IV_16BB", enabledBase64Encode);
	}

	public PasswordConfusionSM4(String secretKey, String iv,
							   boolean enabledBase64Encode) throws Exception {
		this(secretKey, iv, SM4_MODE_ECB, enabledBase64Encode);
	}

	/**
	 * Only "ECB" in any letter case selects ECB; any other mode, null included, selects CBC and
	 * then requires the iv.
	 */
	public PasswordConfusionSM4(String secretKey, String iv, String mode,
							   boolean enabledBase64Encode) throws Exception {
		this.enabledBase64Encode = enabledBase64Encode;

		if (StringUtil.isNull(secretKey)) {
			throw new IllegalArgumentException(
					"secretKey cannot be null or blank");
		}

		// The check counts UTF-8 bytes, not characters: 15 ASCII characters plus one Chinese
		// character make 18 bytes and are rejected.
		if (secretKey.getBytes(UTF8).length != 16) {
			throw new IllegalArgumentException(
					"For SM4, secretKey.getBytes(UTF8).length should be 16, but "
							+ secretKey.getBytes(UTF8).length);
		}

		this.secretKey = secretKey;

		if (SM4_MODE_ECB.equalsIgnoreCase(mode)) {
			this.mode = SM4_MODE_ECB;
		} else {
			this.mode = SM4_MODE_CBC;

			if (StringUtil.isNull(iv)) {
				throw new IllegalArgumentException(
						"iv cannot be null or blank");
			}

			if (iv.getBytes(UTF8).length != 16) {
				throw new IllegalArgumentException(
						"For SM4(CBC mode), iv.getBytes(UTF8).length should be 16, but "
								+ iv.getBytes(UTF8).length);
			}

			this.iv = iv;
		}
	}

	/**
	 * Any failure is printed and swallowed, so callers of encrypt get null instead of an
	 * exception.
	 */
	public String encryptData_ECB(String plainText) {
		try {
			byte[] keyBytes = this.secretKey.getBytes(UTF8);

			byte[] bytes = SM4.encryptEcbPadding(keyBytes, plainText.getBytes(UTF8));

			return encode(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String decryptData_ECB(String cipherText) {
		try {
			byte[] keyBytes = this.secretKey.getBytes(UTF8);

			// The text must be hex or Base64 to match this instance's setting; otherwise decoding
			// fails and null is returned.
			byte[] cipherBytes = decode(cipherText);

			byte[] bytes = SM4.decryptEcbPadding(keyBytes, cipherBytes);
			return new String(bytes, UTF8);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This method reads the iv, which only CBC mode stores; on an ECB instance the null iv fails
	 * and null is returned.
	 */
	public String encryptData_CBC(String plainText) {
		try {
			byte[] keyBytes = this.secretKey.getBytes(UTF8);

			byte[] ivBytes = this.iv.getBytes(UTF8);

			byte[] bytes = SM4.encryptCbcPadding(keyBytes, ivBytes, plainText.getBytes(UTF8));

			return encode(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String decryptData_CBC(String cipherText) {
		try {
			byte[] keyBytes = this.secretKey.getBytes(UTF8);

			byte[] ivBytes = this.iv.getBytes(UTF8);

			byte[] cipherBytes = decode(cipherText);

			byte[] bytes = SM4.decryptCbcPadding(keyBytes, ivBytes, cipherBytes);
			return new String(bytes, UTF8);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void main(String[] args) throws Exception {
	}

	private String encode(byte[] bytes) {
		if (isEnabledBase64Encode()) {
			return Base64.toBase64String(bytes);
		} else {
			return Hex.toHexString(bytes);
		}
	}

	private byte[] decode(String cipherText) {
		byte[] cipherBytes;
		if (isEnabledBase64Encode()) {
			cipherBytes = Base64.decode(cipherText);
		} else {
			cipherBytes = Hex.decode(cipherText);
		}
		return cipherBytes;
	}

	/**
	 * mode always holds one of the two constants, so any mode other than ECB means CBC.
	 */
	@Override
	public String decrypt(String value) throws Exception {
		if (SM4_MODE_ECB.equalsIgnoreCase(mode)) {
			return decryptData_ECB(value);
		} else {
			return decryptData_CBC(value);
		}
	}

	@Override
	public String encrypt(String value) throws Exception {
		if (SM4_MODE_ECB.equalsIgnoreCase(mode)) {
			return encryptData_ECB(value);
		} else {
			return encryptData_CBC(value);
		}
	}
}
