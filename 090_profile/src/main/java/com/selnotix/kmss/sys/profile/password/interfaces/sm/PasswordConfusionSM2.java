/*
 * Performs SM2 public-key encryption of bytes and strings with Bouncy Castle. Each instance
 * creates a random key pair in its constructor, and the one-argument methods use only that pair,
 * while the two-argument methods accept any hex key. The string methods convert text to UTF-8 and
 * ciphertext to hex, then call the byte methods, which build a new SM2Engine on each call in the
 * layout chosen at construction.
 */
package com.selnotix.kmss.sys.profile.password.interfaces.sm;

import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionAsymmetricAlgorithm;
import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionDecrypt;
import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionEncrypt;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

/**
 * 具备明文生成密文的接口 国密SM2 加密算法
 */
public class PasswordConfusionSM2 implements IPasswordConfusionAsymmetricAlgorithm, IPasswordConfusionEncrypt, IPasswordConfusionDecrypt {

    /**
     * The curve is looked up once per class; domainParameters takes its curve, base point and
     * order and serves key generation, point decoding and both engine directions.
     */
    private static final X9ECParameters sm2ECParameters = GMNamedCurves.getByName("sm2p256v1");

    private static final ECDomainParameters domainParameters = new ECDomainParameters(sm2ECParameters.getCurve(), sm2ECParameters.getG(), sm2ECParameters.getN());

    public static String[] ECC_PARAM_SM2P256_V1 = {"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"};

    public static String[] ECC_PARAM_SECP256_K1 = {"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F",
            "0000000000000000000000000000000000000000000000000000000000000000",
            "0000000000000000000000000000000000000000000000000000000000000007",
            "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141",
            "79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798",
            "483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8"};

    public static String[] ECC_PARAM_SECP256_R1 = {"FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF",
            "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC",
            "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B",
            "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551",
            "6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296",
            "4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5"};

    /**
     * Hex encoded public point, set by the constructor and used by the one-argument encrypt.
     */
    private String pubKey;

    /**
     * Hex private scalar of the same pair, used by the one-argument decrypt.
     */
    private String priKey;

    /**
     * Order of the C1, C2 and C3 parts; decryption must use the order that encrypted the data.
     */
    private final SM2Engine.Mode mode;

    public PasswordConfusionSM2() {
        this("c1c2c3");
    }

    /**
     * Only "c1c3c2" in any letter case selects C1C3C2; any other value, null included, gives
     * C1C2C3, because equalsIgnoreCase is called on the literal.
     */
    public PasswordConfusionSM2(String mode) {
        if ("c1c3c2".equalsIgnoreCase(mode)) {
            this.mode = SM2Engine.Mode.C1C3C2;
        } else {
            this.mode = SM2Engine.Mode.C1C2C3;
        }
        String[] generateKeyPair = generateKeyPair();
        pubKey = generateKeyPair[0];
        priKey = generateKeyPair[1];
    }

    /**
     * Makes a new random pair on every call and leaves the stored fields alone; getKeyPair returns
     * the stored pair.
     */
    @Override
    public final String[] generateKeyPair() {
        // 密钥对生成器
        ECKeyPairGenerator keyPairGenerator = new ECKeyPairGenerator();
        // 基于SM2曲线和随机数生成器的密钥生成参数
        ECKeyGenerationParameters ecKeyGenerationParameters = new ECKeyGenerationParameters(domainParameters, new SecureRandom());
        // 初始化生成器
        keyPairGenerator.init(ecKeyGenerationParameters);
        // 生成密钥对
        AsymmetricCipherKeyPair asymmetricCipherKeyPair = keyPairGenerator.generateKeyPair();
        // 获取私钥参数
        ECPrivateKeyParameters ecPriv = (ECPrivateKeyParameters) asymmetricCipherKeyPair.getPrivate();
        // toString(16) drops leading zeros, so this hex can be shorter than 64 characters; decrypt
        // parses it back with radix 16.
        BigInteger privatekey = ecPriv.getD();
        // 私钥
        String privateKeyHex = privatekey.toString(16);

        // 获取公钥参数
        ECPublicKeyParameters ecPub = (ECPublicKeyParameters) asymmetricCipherKeyPair.getPublic();
        ECPoint ecPoint = ecPub.getQ();
        // 公钥
        String publicKeyHex = Hex.toHexString(ecPoint.getEncoded(false));
        // Public key first, then private key; getEncoded(false) gives 65 bytes, that is 130 hex
        // characters starting with 04.
        return new String[]{publicKeyHex, privateKeyHex};
    }

    @Override
    public String[] getKeyPair() {
        return new String[]{pubKey, priKey};
    }

    /**
     * 使用公钥对传输的数据加密
     */
    @Override
    public byte[] encrypt(final String publicKey, final byte[] data) throws Exception {
        // A blank key or empty data yields null rather than an exception, and the string overload
        // passes that null through.
        if (StringUtil.isNull(publicKey)) {
            return null;
        }
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] bytePublicKey = Hex.decode(publicKey);
        SM2Engine sm2Engine = new SM2Engine(mode);
        ECPoint pk = domainParameters.getCurve().decodePoint(bytePublicKey);
        // A fresh SecureRandom supplies each call's ephemeral key, so the same data encrypts to
        // different bytes each time.
        sm2Engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(pk, domainParameters), new SecureRandom()));
        // The 65-byte uncompressed C1 plus the 32-byte C3 make the output 97 bytes longer than the
        // input: 5 bytes become 102, or 204 hex characters.
        return sm2Engine.processBlock(data, 0, data.length);
    }

    /**
     * 使用私钥对传输的数据解密
     */
    @Override
    public byte[] decrypt(final String privateKey, final byte[] encryptedData) throws Exception {
        if (StringUtil.isNull(privateKey)) {
            return null;
        }
        if (encryptedData == null || encryptedData.length == 0) {
            return null;
        }
        // The key is read as base-16 text, so non-hex input throws NumberFormatException.
        BigInteger privateKeyD = new BigInteger(privateKey, 16);
        SM2Engine sm2Engine = new SM2Engine(mode);
        // The engine splits the input by this instance's mode, so a mode mismatch makes decryption
        // fail.
        sm2Engine.init(false, new ECPrivateKeyParameters(privateKeyD, domainParameters));
        return sm2Engine.processBlock(encryptedData, 0, encryptedData.length);
    }

    /**
     * 使用公钥对传输的数据加密
     */
    @Override
    public String encrypt(final String publicKey, final String data) throws Exception {
        // A null data string throws NullPointerException here, before the key check in the byte
        // overload runs.
        byte[] bytes = data.getBytes("UTF-8");
        byte[] encrypt = encrypt(publicKey, bytes);
        return encrypt == null ? null : Hex.toHexString(encrypt);
    }

    /**
     * 使用私钥对传输的数据解密
     */
    @Override
    public String decrypt(final String privateKey, final String encrypted) throws Exception {
        byte[] encryptedBytes = Hex.decode(encrypted);
        byte[] decrypt = decrypt(privateKey, encryptedBytes);
        return decrypt == null ? null : new String(decrypt, "UTF-8");
    }

    @Override
    public String decrypt(String value) throws Exception {
        return decrypt(priKey, value);
    }

    @Override
    public String encrypt(String value) throws Exception {
        return encrypt(pubKey, value);
    }
}
