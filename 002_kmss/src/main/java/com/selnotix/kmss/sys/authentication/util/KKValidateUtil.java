/*
 * Encrypts and decrypts a password with AES in CBC mode with PKCS5 padding and carries the
 * ciphertext as Base64 text. The key and IV are derived from a timestamp and a login name. Both
 * directions split the timestamp in the same way, so decryption only recovers the text when given
 * the same timestamp and login name used for encryption. On any failure, each public method logs a
 * warning and returns its input string unchanged.
 */
package com.selnotix.kmss.sys.authentication.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KKValidateUtil {
    private static final Logger logger = LoggerFactory.getLogger(KKValidateUtil.class);

    public static String encryptForKK(String password, String loginName, String timestamp){
        logger.debug("timestamp: " + timestamp + " loginName: " + loginName);
        StringBuffer oddNum = new StringBuffer();
        StringBuffer evenNum = new StringBuffer();
        // Characters at even indexes go to the key stem and those at odd indexes to the IV stem;
        // for "123456" the key becomes "135" plus the login name and the IV "246" plus the login
        // name.
        for(int i=0; i < timestamp.length(); i++){
            if(i % 2 == 0){
                oddNum.append(timestamp.charAt(i));
            }else{
                evenNum.append(timestamp.charAt(i));
            }
        }
        String key = oddNum.append(loginName).toString();
        String iv = evenNum.append(loginName).toString();
        try {
            // Both byte arrays are forced to 16 bytes, which is the AES-128 key size and the CBC
            // block and IV size.
            byte[] keyByte = fillByte(key.getBytes("utf-8"), 16);
            byte[] ivByte = fillByte(iv.getBytes("utf-8"), 16);
            byte[] encryptByte = encrypt(password.getBytes("utf-8"), new String(keyByte, "utf-8"), ivByte);
            return Base64encode(encryptByte);
        }catch (Exception e){
            logger.warn("encryptForKK fail: {}", e);
            // On failure the caller gets back the plain input as-is, not an encrypted value.
            return password;
        }
    }

    public static String decryptForKK(String password, String loginName, String timestamp){
        logger.debug("timestamp: " + timestamp + " loginName: " + loginName);
        StringBuffer oddNum = new StringBuffer();
        StringBuffer evenNum = new StringBuffer();
        for(int i=0; i < timestamp.length(); i++){
            if(i % 2 == 0){
                oddNum.append(timestamp.charAt(i));
            }else{
                evenNum.append(timestamp.charAt(i));
            }
        }
        String key = oddNum.append(loginName).toString();
        String iv = evenNum.append(loginName).toString();

        try {
            byte[] keyByte = fillByte(key.getBytes("utf-8"), 16);
            byte[] ivByte = fillByte(iv.getBytes("utf-8"), 16);
            // The input must be Base64 produced by encryptForKK; if decrypt fails and returns
            // null, the String constructor throws, so the catch hands back the input.
            byte[] passwordByte = Base64decode(password);
            byte[] decryptByte = decrypt(passwordByte, new String(keyByte, "utf-8"), ivByte);
            return new String(decryptByte, "UTF-8");
        } catch (Exception e) {
            logger.warn("decryptForKK fail: {}", e);
            return password;
        }
    }

    private static byte[] encrypt(byte[] byteContent, String keys, byte[] iv){
        try {
            SecretKeySpec key = new SecretKeySpec(keys.getBytes(), "AES");
            // Naming the "BC" provider needs Bouncy Castle registered with the JCE; otherwise
            // getInstance throws, the error is logged and null is returned.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding","BC");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(byteContent);
        }catch (Exception e){
            logger.error("",e);
        }
        return null;
    }

    private static byte[] decrypt(byte[] byteContent, String keys, byte[] iv){
        try {
            SecretKeySpec key = new SecretKeySpec(keys.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding","BC");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(byteContent);
        } catch (Exception e){
            logger.error("",e);
        }
        return null;
    }

    private static String Base64encode(byte[] data) throws Exception{
        return new String(Base64.encodeBase64(data), "UTF-8");
    }

    private static byte[] Base64decode(String str) throws Exception{
        return Base64.decodeBase64(str.getBytes("UTF-8"));
    }

    /**
     * Copies at most length bytes into a zero-filled array: a 5-byte input gives those 5 bytes
     * followed by 11 zeros, while a 20-byte input keeps only its first 16.
     */
    private static byte[] fillByte(byte[] oldData, int length){
        byte[] newData = new byte[length];
        if(oldData.length < length){
            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            return newData;
        }
        System.arraycopy(oldData, 0, newData, 0, length);
        return newData;
    }
}
