package com.selnotix.kmss.sys.authentication.token;

import com.selnotix.kmss.util.StringUtil;
import java.util.UUID;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Issues and parses RSA-encrypted login tokens. The plaintext is the issue time, the username, the
 * expiry time and 32 random hex characters. Both timestamps are 14-character GMT values. The
 * plaintext is encrypted with the public key under PKCS#1 padding and turned to text with
 * StringUtil.toHexString. Parsing decrypts with the private key, drops the random suffix, then
 * cuts the username from between the two timestamps. Keys arrive as text properties through init,
 * or come from generateKeys, and each key setter builds its Cipher at the same time. A blank key
 * leaves the matching cipher null, so the matching method returns null. Both ciphers are shared,
 * stateful objects, so every use goes through a synchronized method. getKeyFileString supplies the
 * key lines that the base class appends when saving.
 */
public class LRTokenGenerator extends TokenGenerator {

	public static final String SECURITY_KEY_PRIVATE = "security.key.private";
	public static final String SECURITY_KEY_PUBLIC = "security.key.public";

	private static final String DATETIME_FORMAT = "yyyyMMddHHmmss";

	private static final int DATETIME_LENGTH = DATETIME_FORMAT.length();

	private static final int RANDOM_STRING_LENGTH = 32;

	private static final int KEY_SIZE = 2048;


	private static Logger logger = LoggerFactory
			.getLogger(LRTokenGenerator.class);

	private String privateKey;

	private String publicKey;

	private Cipher decryptionCipher;

	private Cipher encryptionCipher;

	@Override
	protected void init(Properties prop) throws Exception {
		setPublicKey(prop.getProperty(SECURITY_KEY_PUBLIC));
		setPrivateKey(prop.getProperty(SECURITY_KEY_PRIVATE));
	}

	private void setPrivateKey(String privateKey) throws Exception {
		if (StringUtil.isNull(privateKey)) {
			this.privateKey = null;
			this.decryptionCipher = null;
		} else {
			this.privateKey = privateKey;
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			KeySpec keySpec = new PKCS8EncodedKeySpec(StringUtil
					.toBytes(privateKey));
			Key priKey = keyFactory.generatePrivate(keySpec);
			decryptionCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
					new BouncyCastleProvider());
			decryptionCipher.init(Cipher.DECRYPT_MODE, priKey);
		}
	}

	private void setPublicKey(String publicKey) throws Exception {
		if (StringUtil.isNull(publicKey)) {
			this.publicKey = null;
			this.encryptionCipher = null;
		} else {
			this.publicKey = publicKey;
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			KeySpec keySpec = new X509EncodedKeySpec(StringUtil
					.toBytes(publicKey));
			Key pubKey = keyFactory.generatePublic(keySpec);
			encryptionCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
					new BouncyCastleProvider());
			encryptionCipher.init(Cipher.ENCRYPT_MODE, pubKey);
		}
	}

	public void generateKeys() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");

		keyGen.initialize(KEY_SIZE);

		KeyPair key = keyGen.generateKeyPair();
		setPublicKey(StringUtil.toHexString(key.getPublic().getEncoded()));
		setPrivateKey(StringUtil.toHexString(key.getPrivate().getEncoded()));
	}

	private synchronized byte[] decrypt(byte[] input) throws Exception {
		return decryptionCipher.doFinal(input);
	}

	private synchronized byte[] encrypt(byte[] input) throws Exception {
		return encryptionCipher.doFinal(input);
	}

	@Override
	public Token generateTokenByTokenString(String tokenString) {
		if (StringUtil.isNull(tokenString) || "\"\"".equals(tokenString)) {
			return null;
		}
		// Strings longer than 514 characters are rejected before any decryption is attempted.
		if (tokenString.length() > 514) {
			logger.error(new StringBuilder("token超长，无法解密，").append(tokenString.length())
					.toString());
			return null;
		}

		if (decryptionCipher == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("解密器未产生，不能解密token信息。");
			}
			return null;
		}
		try {
			byte[] cipherText = StringUtil.toBytes(tokenString);
			String tokenInfo = new String(decrypt(cipherText), "UTF-8");
			tokenInfo = tokenInfo.substring(0, tokenInfo.length()
					- RANDOM_STRING_LENGTH);
			String username = tokenInfo.substring(DATETIME_LENGTH, tokenInfo
					.length()
					- DATETIME_LENGTH);

			String expireStr = tokenInfo.substring(tokenInfo.length()
					- DATETIME_LENGTH);
			DateFormat dateFormat = new SimpleDateFormat(DATETIME_FORMAT);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
			Date expireTime = dateFormat.parse(expireStr);
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("成功获取Token信息，用户名：").append(username)
						.append("，过期时间：").append(expireTime).toString());
			}
			return new Token(expireTime.getTime(), username, tokenString);
		} catch (Exception e) {
			logger.warn("解密Token信息发生错误", e);
			return null;
		}
	}

	@Override
	public Token generateTokenByUserName(String username) {
		if (StringUtil.isNull(username)) {
			return null;
		}

		if (encryptionCipher == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("加密器未产生，不能加密token信息。");
			}
			return null;
		}
		try {
			username = username.trim();

			DateFormat dateFormat = new SimpleDateFormat(DATETIME_FORMAT);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
			long time = System.currentTimeMillis();

			String tokenInfo = dateFormat.format(new Date(time));
			tokenInfo += username;
			time += (getMaxAge() * 1000);
			tokenInfo += dateFormat.format(new Date(time));
			// 增加32个随机字符串
			tokenInfo += UUID.randomUUID().toString().replaceAll("-", "");

			// PKCS#1 v1.5 with a 2048-bit key, as made by generateKeys, takes at most 245 input
			// bytes. The 60 fixed chars leave 185 UTF-8 bytes for the username; longer names make
			// encrypt throw, and null is returned.
			byte[] cipherText = tokenInfo.getBytes("UTF-8");
			String tokenString = StringUtil.toHexString(encrypt(cipherText));
			return new Token(time, username, tokenString);
		} catch (Exception e) {
			logger.warn(
					new StringBuilder("加密Token信息发生错误，用户名：").append(username)
							.toString(), e);
			return null;
		}
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	@Override
	protected String getKeyFileString() {
		String rtnVal = new StringBuilder()
				.append(SECURITY_KEY_PUBLIC + "=").append(publicKey).append(
						"\r\n").toString();
		rtnVal += SECURITY_KEY_PRIVATE + "=" + privateKey;
		return rtnVal;
	}

	public static void main(String[] args) throws Exception {

		String localServerName = "http://sdfsdf/asdf.jsp;sdf?sdf";
		if (localServerName.indexOf("?") > 0) {
			localServerName = localServerName.substring(0, localServerName
					.indexOf("?"));
		}
		if (localServerName.indexOf(";") > 0) {
			localServerName = localServerName.substring(0, localServerName
					.indexOf(";"));
		}
		logger.info(localServerName);

	}

}
