/*
 * Hashes a string with SM3 over its UTF-8 bytes and returns the 32-byte digest as hex, or as
 * Base64 when encodeHashAsBase64 is set. The result is one-way and has no decrypt counterpart.
 */
package com.selnotix.kmss.sys.profile.password.interfaces.sm;

import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionEncrypt;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * 具备明文生成密文的接口 国密SM3 加密算法
 */
public class PasswordConfusionSM3 implements IPasswordConfusionEncrypt {

	/**
	 * False by default, giving 64 lower-case hex characters; true gives 44 Base64 characters for
	 * the same 32 bytes.
	 */
	private boolean encodeHashAsBase64 = false;

	private static final String ENCODING = "UTF-8";

	public void setEncodeHashAsBase64(boolean encodeHashAsBase64) {
		this.encodeHashAsBase64 = encodeHashAsBase64;
	}

	public boolean isEncodeHashAsBase64() {
		return encodeHashAsBase64;
	}


	@Override
	public String encrypt(String paramStr) {

		String resultHexString = null;
		try {
			// 将字符串转换为字节数组
			byte[] srcData = paramStr.getBytes(ENCODING);
			// 得到hash后的字节数组
			byte[] resultHash = hash(srcData);
			if (isEncodeHashAsBase64()) {
				resultHexString = Base64.encodeBase64String(resultHash);
			} else {
				// 将字节数组转换为16进制字符串的操作
				resultHexString = Hex.toHexString(resultHash);
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this unchecked wrapper is not expected to
			// run.
			throw new IllegalArgumentException("param:" + paramStr, e);
		}

		return resultHexString;
	}

	private byte[] hash(byte[] srcData) {
		SM3Digest digest = new SM3Digest();
		digest.update(srcData, 0, srcData.length);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}
}
