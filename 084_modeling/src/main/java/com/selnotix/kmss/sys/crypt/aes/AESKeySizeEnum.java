package com.selnotix.kmss.sys.crypt.aes;

/**
 * Key lengths that AESCrypt can derive from a text key.
 */
public enum AESKeySizeEnum {
	AES_128(128), AES_192(192), AES_256(256);

	private final int bits;

	private AESKeySizeEnum(int bits) {
		this.bits = bits;
	}

	public int getBits() {
		return bits;
	}

	public int getBytes() {
		return bits / 8;
	}
}
