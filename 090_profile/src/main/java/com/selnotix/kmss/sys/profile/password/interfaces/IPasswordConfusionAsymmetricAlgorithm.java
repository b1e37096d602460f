package com.selnotix.kmss.sys.profile.password.interfaces;

/**
 * 非对称密码混淆算法接口
 *
 */
public interface IPasswordConfusionAsymmetricAlgorithm {

    /**
     * 生成公私钥对
     */
    public String[] generateKeyPair();

    /**
     * 公私钥对数组： 第一个为公钥；第二个为私钥
     */
    public String[] getKeyPair();

    /**
     * 使用公钥对传输的数据加密
     */
    public byte[] encrypt(final String publicKey, final byte[] data) throws Exception;

    /**
     * 使用私钥对传输的数据解密
     */
    public byte[] decrypt(final String privateKey, final byte[] encryptedData) throws Exception;

    /**
     * 使用公钥对传输的数据加密
     */
    public String encrypt(final String publicKey, final String data) throws Exception;

    /**
     * 使用私钥对传输的数据解密
     */
    public String decrypt(final String privateKey, final String ciphertext) throws Exception;
}
