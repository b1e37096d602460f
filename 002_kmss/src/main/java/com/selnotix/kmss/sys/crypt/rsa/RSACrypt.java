package com.selnotix.kmss.sys.crypt.rsa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * RSA 算法实现，生成包含公钥和私钥的JKS证书 使用JKS证书，加密和解密数据
 * 
 */
public class RSACrypt {
	static {
		// Registers the "BC" provider that generateCert names; later addProvider calls return -1
		// and add no duplicate.
		Security.addProvider(new BouncyCastleProvider());
	}

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Must be set through the constructor or setter before createJKSCertificate or
	 * initKey(InputStream); it protects both the store and the private key entry.
	 */
	private char[] keystorPassword;

	/**
	 * The four ciphers are built only by initKey(InputStream); before that, the encrypt and
	 * decrypt methods throw NullPointerException.
	 */
	private Cipher publicEncryptCipher;

	private Cipher publicDecryptCipher;

	private Cipher privateEncryptCipher;

	private Cipher privateDecryptCipher;

	private PublicKey pubKey;

	private PrivateKey priKey;

	/**
	 * 构造方法，keystorPassword，为caretJKS的密码
	 * 
	 * @param keystorPassword
	 */
	public RSACrypt(String keystorPassword) {
		this.keystorPassword = keystorPassword.toCharArray();
	}

	public RSACrypt() {

	}

	/**
	 * @param keystorPassword
	 *            the keystorPassword to set
	 */
	public void setKeystorPassword(String keystorPassword) {
		this.keystorPassword = keystorPassword.toCharArray();
	}

	/**
	 * 获取公钥
	 * 
	 * @return the pubKey
	 */
	public PublicKey getPubKey() {
		return pubKey;
	}

	/**
	 * 获取私钥
	 * 
	 * @return the priKey
	 */
	public PrivateKey getPriKey() {
		return priKey;
	}

	/**
	 * 使用用户输入的信息，公钥信息，私钥产生数字证书
	 * 
	 * @param info
	 *            证书的有效信息
	 * @param keyPair_root
	 *            key信息
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchProviderException
	 * @throws SecurityException
	 * @throws SignatureException
	 * @throws ParseException
	 */
	private X509Certificate generateCert(String[] info,
			KeyPair keyPair_root) throws InvalidKeyException,
			NoSuchProviderException, SecurityException, SignatureException,
			ParseException {
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		// 2.设置证书生效的起始于终止有效期。
		X509Certificate cert = null;
		// info needs at least 9 entries: 0-4 name parts, 6 and 7 dates in yyyy-MM-dd, 8 a decimal
		// serial. Index 5 is not read. A non-numeric serial throws NumberFormatException.
		certGen.setSerialNumber(new BigInteger(info[8]));
		certGen.setIssuerDN(new X509Name("CN=" + info[0] + ", OU=" + info[1]
				+ ", O=" + info[2] + " , C=" + info[3]));
		// A date not matching the pattern throws ParseException.
		certGen.setNotBefore(format.parse(info[6]));
		certGen.setNotAfter(format.parse(info[7]));
		// 3.使用当前产生的公钥信息设置证书中的身份信息（使用证书中包含的公钥）
		certGen.setSubjectDN(new X509Name("CN=" + info[0] + ",OU=" + info[1]
				+ ",O=" + info[2] + ",C=" + info[3] + ",L=" + info[4]
				+ ",ST=" + info[3]));
		certGen.setPublicKey(keyPair_root.getPublic());
		// 设置签名算法
		certGen.setSignatureAlgorithm("SHA1WithRSA");
		// 5.产生X509数字证书
		cert = certGen.generateX509Certificate(keyPair_root.getPrivate(),
				"BC");
		return cert;
	}

	/**
	 * 生成密钥对
	 * 
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	private KeyPair generateKeyPair(String seed)
			throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// 未指定种子时使用系统随机源
		SecureRandom random = seed == null ? new SecureRandom()
				: new SecureRandom(seed.getBytes(StandardCharsets.UTF_8));
		kpg.initialize(2048, random);
		return kpg.generateKeyPair();

	}

	/**
	 * 生成RSA算法的CaretJKS
	 * 
	 * @param info
	 * @param os
	 * @return
	 */
	public boolean createJKSCertificate(String[] info, OutputStream os) {
		try {
			Security.addProvider(new BouncyCastleProvider());
			// Always a fresh random key pair; the seed is used only by initKey(String[], String).
			KeyPair keyPair_root = generateKeyPair(null);
			X509Certificate cert = generateCert(info, keyPair_root);
			KeyStore outputKeyStore = KeyStore.getInstance("JKS");// 创建密钥证书库
			// Loading from a null stream creates an empty keystore.
			outputKeyStore.load(null, keystorPassword);
			// 创建证书链
			outputKeyStore.setKeyEntry("private", keyPair_root.getPrivate(),
					keystorPassword, new X509Certificate[] { cert });
			outputKeyStore.setCertificateEntry("public", cert);
			// The stream is not closed here; the caller owns it.
			outputKeyStore.store(os, keystorPassword);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 使用证书信息和种子初始化公钥和私钥
	 * 
	 * @param info
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchProviderException
	 * @throws ParseException
	 * @throws SignatureException
	 * @throws SecurityException
	 */
	public void initKey(String[] info, String seed)
			throws NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SecurityException, SignatureException,
			ParseException {
		Security.addProvider(new BouncyCastleProvider());
		KeyPair keyPair_root = generateKeyPair(seed);
		X509Certificate cert = generateCert(info, keyPair_root);
		priKey = keyPair_root.getPrivate();
		// This is the same key as keyPair_root.getPublic(). This overload sets keys only and
		// builds no ciphers.
		pubKey = cert.getPublicKey();

	}

	/**
	 * 使用Caret证书中的Key 初始化加密和解密key
	 * 
	 * @param is
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 */
	public void initKey(InputStream is) throws NoSuchAlgorithmException,
			CertificateException, IOException, KeyStoreException,
			UnrecoverableKeyException, NoSuchPaddingException,
			InvalidKeyException {
		KeyStore inputKeyStore = KeyStore.getInstance("JKS");// 创建密钥证书库
		inputKeyStore.load(is, keystorPassword);
		// A missing alias returns null, which fails on the next line with NullPointerException.
		Certificate cer = inputKeyStore.getCertificate("public");
		pubKey = cer.getPublicKey();
		priKey = (PrivateKey) inputKeyStore.getKey("private", keystorPassword);
		// For a 2048-bit key, as createJKSCertificate makes, with PKCS#1 v1.5 padding, one doFinal
		// takes at most 245 bytes (256 - 11) and yields 256 bytes; for a 1024-bit key of a store
		// made before, 117 and 128. Longer input must be split by the caller.
		publicEncryptCipher = Cipher.getInstance(pubKey.getAlgorithm());
		publicEncryptCipher.init(Cipher.ENCRYPT_MODE, pubKey);

		// Decrypting with the public key pairs with privateEncrypt.
		publicDecryptCipher = Cipher.getInstance(pubKey.getAlgorithm());
		publicDecryptCipher.init(Cipher.DECRYPT_MODE, pubKey);

		privateEncryptCipher = Cipher.getInstance(priKey.getAlgorithm());
		privateEncryptCipher.init(Cipher.ENCRYPT_MODE, priKey);

		privateDecryptCipher = Cipher.getInstance(priKey.getAlgorithm());
		privateDecryptCipher.init(Cipher.DECRYPT_MODE, priKey);

	}

	/**
	 * 使用公钥加密
	 * 
	 * @param srcByte
	 * @param off
	 * @param len
	 * @return
	 */
	public byte[] publicEncrypt(byte[] srcByte, int off, int len) {
		try {
			// Oversized input or bad padding gives null, not an exception. doFinal resets the
			// shared cipher for the next call, so calls must not overlap across threads.
			return publicEncryptCipher.doFinal(srcByte, off, len);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 使用公钥解密
	 * 
	 * @param cryptByte
	 * @param off
	 * @param len
	 * @return
	 */
	public byte[] publicDecrypt(byte[] cryptByte, int off, int len) {
		try {
			return publicDecryptCipher.doFinal(cryptByte, off, len);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用私钥加密
	 * 
	 * @param srcByte
	 * @param off
	 * @param len
	 * @return
	 */
	public byte[] privateEncrypt(byte[] srcByte, int off, int len) {
		try {
			return privateEncryptCipher.doFinal(srcByte, off, len);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用私钥解密
	 * 
	 * @param cryptByte
	 * @param off
	 * @param len
	 * @return
	 */
	public byte[] privateDecrypt(byte[] cryptByte, int off, int len) {
		try {
			return privateDecryptCipher.doFinal(cryptByte, off, len);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

}
