/*
 * Encrypts and decrypts byte arrays with SM4 through the BouncyCastle light-weight API, in ECB or
 * CBC mode, always with PKCS#7 padding. Each public method builds a fresh padded cipher and hands
 * it to process, so no cipher state is kept between calls.
 */
package com.selnotix.kmss.sys.profile.password.interfaces.sm;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4 block cipher (16-byte key) in ECB or CBC mode with PKCS#7 padding.
 */
public class SM4 {

	public static byte[] encryptEcbPadding(byte[] key, byte[] data)
			throws InvalidCipherTextException {
		// ECB: the padded cipher wraps the bare engine, so each 16-byte block is enciphered on its
		// own with the same key.
		return process(new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding()), true,
				new KeyParameter(key), data);
	}

	public static byte[] decryptEcbPadding(byte[] key, byte[] data)
			throws InvalidCipherTextException {
		return process(new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding()), false,
				new KeyParameter(key), data);
	}

	public static byte[] encryptCbcPadding(byte[] key, byte[] iv, byte[] data)
			throws InvalidCipherTextException {
		// CBC: the IV must be one block, 16 bytes, and the same IV must be given to decrypt.
		return process(new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()),
				new PKCS7Padding()), true, new ParametersWithIV(new KeyParameter(key), iv), data);
	}

	public static byte[] decryptCbcPadding(byte[] key, byte[] iv, byte[] data)
			throws InvalidCipherTextException {
		return process(new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()),
				new PKCS7Padding()), false, new ParametersWithIV(new KeyParameter(key), iv), data);
	}

	/**
	 * getOutputSize is an upper bound; encryption always adds 1 to 16 padding bytes, so 20 input
	 * bytes give 32 and exactly 16 give 32, and out is returned as is.
	 */
	private static byte[] process(BufferedBlockCipher cipher, boolean encrypt,
			org.bouncycastle.crypto.CipherParameters params, byte[] data)
			throws InvalidCipherTextException {
		cipher.init(encrypt, params);
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int length = cipher.processBytes(data, 0, data.length, out, 0);
		// doFinal writes the last block and checks or removes the padding; on decryption with a
		// wrong key or damaged data it throws InvalidCipherTextException.
		length += cipher.doFinal(out, length);
		if (length == out.length) {
			return out;
		}
		// On decryption the padding is stripped, so 32 ciphertext bytes may yield 20 plain bytes;
		// only those are copied into a right-sized array.
		byte[] result = new byte[length];
		System.arraycopy(out, 0, result, 0, length);
		return result;
	}
}
