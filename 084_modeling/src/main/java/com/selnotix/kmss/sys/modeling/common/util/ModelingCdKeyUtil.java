/*
 * Builds and reads application cd-keys, which are JSON objects encrypted with AES-128 in CFB mode
 * without padding under a key literal and carried as Base64 text. The read side decrypts with
 * getCdKeyJson and compares the key's applicationId and authorizedCustomerId with the expected
 * values. Except in the legitimacy check and for self-built keys in the background check, it then
 * verifies an RSA signature in authorizeSignature against an embedded public key. The build side
 * fills the fields from an application JSON, sets a maturity time and encrypts. Every check method
 * catches and logs its own exceptions and returns false or null.
 */
package com.selnotix.kmss.sys.modeling.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.crypt.aes.AESCrypt;
import com.selnotix.kmss.sys.crypt.aes.AESKeySizeEnum;
import com.selnotix.kmss.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingCdKeyUtil {
    private static Logger logger = LoggerFactory
            .getLogger(ModelingCdKeyUtil.class);

    /**
     * Mutates the passed object: the signature field is removed, and the verified data is the
     * toString text of the remaining fields. Any exception from key parsing or verification is
     * logged and yields false.
     */
    public static boolean cdKeyVerifySign(JSONObject cdKeyJson) {
        try {
            String sign = cdKeyJson.getString("authorizeSignature");
            cdKeyJson.remove("authorizeSignature");

            PublicKey publicKey = RSASignUtil
                    .getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFX+9a0ujy7uRbnDxW4t8aN1sBuZH1Q6Ft4D6O40NwLg7cZMGWbAYIK0NdypnivthLKOYW6pHIDumOm/e02Xs5iIoufxdZpqSUIhpmplSlxOgrTq/Zv/1v92iR7EhC0iiY8bDEN1Iu8p13/Ju/bIdGJGCSp2aBI1SLQwL/Ju9TgQIDAQAB");
            String sourceData = cdKeyJson.toString();
            return RSASignUtil.verify(sourceData, publicKey, sign);
        } catch (Exception e) {
            logger.error("checkCdKeyFormal error ", e);
        }
        return false;
    }

    /**
     * 校验证书合法性
     * 
     * @param cdKey
     * @param customerId
     * @return
     */
    public static boolean checkCdKeyLegitimate(String cdKey,String customerId) {
        try {
            // Only decrypts and compares authorizedCustomerId. No signature verification happens
            // in this method.
            if(StringUtil.isNull(cdKey) || StringUtil.isNull(customerId) ) {
                return false;
            }
            JSONObject cdKeyJson = getCdKeyJson(cdKey);
            // Text that does not decrypt to JSON throws inside the try and ends in false.
            if (customerId.equals(cdKeyJson.getString("authorizedCustomerId"))
                    ) {
                return true;
            }
        } catch (Exception e) {
            logger.error("checkCdKeyFormal error ", e);
        }
        return false;
    }


    /**
     * 校验证书有效性（签名，应用Id，授权客户Id校验）
     * @param byteBuff
     * @param applicationId
     * @param customerId
     * @return
     */
    public static boolean checkCdKeyFormal(byte[] byteBuff,String applicationId,String customerId) {
        try {
            if(byteBuff == null || StringUtil.isNull(applicationId) || StringUtil.isNull(customerId)  ) {
                return false;
            }
            JSONObject cdKeyJson = getCdKeyJson(byteBuff);

            String cdKeyApplicationId = cdKeyJson.getString("applicationId");
            // Both ids must match before the signature is checked. A key missing either field
            // fails the equals and returns false.
            if (!applicationId.equals(cdKeyApplicationId) || !customerId.equals(cdKeyJson.getString("authorizedCustomerId"))) {
                return false;
            }
            return cdKeyVerifySign(cdKeyJson);
        } catch (Exception e) {
            logger.error("checkCdKeyFormal error ", e);
        }
        return false;
    }

    /**
     * 校验证书有效性（签名，授权客户Id校验，包含自建应用校验）
     * @param cdKey
     * @param applicationId
     * @param customerId
     * @return
     */
    public static boolean checkCdKeyFormalForBackGround(String cdKey,String applicationId,String customerId) {
        try {
            if(StringUtil.isNull(cdKey) || StringUtil.isNull(applicationId) || StringUtil.isNull(customerId)  ) {
                return false;
            }
            // Decodes the Base64 text and hands the bytes to the overload below, which repeats the
            // null checks.
            byte[] byteBuff = Base64.decodeBase64(cdKey);
            return checkCdKeyFormalForBackGround(byteBuff,applicationId,customerId);
        } catch (Exception e) {
            logger.error("checkCdKeyFormal error ", e);
        }
        return false;
    }

    /**
     * 校验证书有效性（签名，授权客户Id校验，包含自建应用校验）
     * @param byteBuff
     * @param applicationId
     * @param customerId
     * @return
     */
    public static boolean checkCdKeyFormalForBackGround(byte[] byteBuff,String applicationId,String customerId) {
        try {
            if(byteBuff == null || StringUtil.isNull(applicationId) || StringUtil.isNull(customerId)  ) {
                return false;
            }
            JSONObject cdKeyJson = getCdKeyJson(byteBuff);

            String cdKeyApplicationId = cdKeyJson.getString("applicationId");
            if (!applicationId.equals(cdKeyApplicationId) || !customerId.equals(cdKeyJson.getString("authorizedCustomerId"))) {
                return false;
            }
            // 自建应用不校验签名
            if (Boolean.TRUE.equals(cdKeyJson.getBoolean("selfBuild"))) {
                return true;
            }
            // Before verification, extendApplicationId, when present, replaces applicationId, and
            // selfBuild is dropped. Example: a key with applicationId A and extendApplicationId B
            // is matched against the caller's A, then verified as if its applicationId were B.
            if (cdKeyJson.containsKey("extendApplicationId")) {
                String extendApplicationId = cdKeyJson
                        .getString("extendApplicationId");
                cdKeyJson.put("applicationId", extendApplicationId);
                cdKeyJson.remove("extendApplicationId");
            }
            cdKeyJson.remove("selfBuild");
            return cdKeyVerifySign(cdKeyJson);
        } catch (Exception e) {
            logger.error("checkCdKeyFormal error ", e);
        }
        return false;
    }

    /**
     * 校验证书有效性（签名，授权客户Id校验）
     * 
     * @param byteBuff
     * @return
     */
    public static String checkCdKeyFormal(byte[] byteBuff,String customerId) {
        try {
            // Returns the key's applicationId only after the customer id matches and the signature
            // verifies. Null stands for every failure, and also for a verified key without an
            // applicationId.
            if(byteBuff == null || StringUtil.isNull(customerId)  ) {
                return null;
            }
            JSONObject cdKeyJson = getCdKeyJson(byteBuff);
            if (!customerId.equals(cdKeyJson.getString("authorizedCustomerId"))
                    ) {
                return null;
            }
            if(!cdKeyVerifySign(cdKeyJson)) {
                return null;
            }

            String applicationId = cdKeyJson.getString("applicationId");
            return applicationId;
        } catch (Exception e) {
            logger.error("checkCdKeyFormal error ", e);
        }
        return null;
    }

    /**
     * 获取证书的json 但是携码包含签名的，此处不会去验证签名，请关注
     * @param cdKey
     * @return
     * @throws Exception
     */
    public static JSONObject getCdKeyJson(String cdKey) throws Exception {
        byte[] byteBuff = Base64.decodeBase64(cdKey);
        return getCdKeyJson(byteBuff);
    }

    /**
     * 获取证书的json 但是携码包含签名的，此处不会去验证签名，请关注
     * @param byteBuff
     * @return
     * @throws Exception
     */
    public static JSONObject getCdKeyJson(byte[] byteBuff)
            throws Exception {

        // This key literal, key size and transformation are repeated in buildCdKey and
        // getCdKeyStr. All three must stay identical, or keys built here will not decrypt.
        String key = "<AES_KEY>";
        AESCrypt aesCrypt = new AESCrypt(key, AESKeySizeEnum.AES_128,
                "AES/CFB/NoPadding");

        byteBuff = aesCrypt.decrypt(byteBuff);

        return JSON.parseObject(new String(byteBuff));
    }

    /**
     * 根据应用id、授权客户id构建cdkey
     * @param
     * @return
     */
    public static String buildCdKey(String applicationId,JSONObject applicationJson,boolean isUpdateMaturityTime)
            throws Exception {

        // 生成cdkey
        // 分享模式
        Integer shareModel = applicationJson.getInteger("shareMode");
        // 商品id
        String commodityId = applicationJson.getString("commodityId");
        // 开发商id
        String contributingCustomerId = applicationJson
                .getString("contributingCustomerId");
        // 开发商id签名
        String contributingCustomerSignature = applicationJson
                .getString("contributingCustomerSignature");
        // 授权客户id
        String authorizedCustomerId = ModelingLicenseUtil
                .getLicenseModelingCustomerId();
        // selfBuild is copied as given and may be null, which the background check then treats as
        // not self-built.
        Boolean selfBuild = applicationJson.getBoolean("selfBuild");

        // 生成证书
        JSONObject cdKey = new JSONObject();
        cdKey.put("shareMode", shareModel);
        cdKey.put("commodityId", commodityId);
        cdKey.put("contributingCustomerId", contributingCustomerId);
        cdKey.put("contributingCustomerSignature",
                contributingCustomerSignature);
        // The customer id comes from the license, not from applicationJson.
        // getLicenseModelingCustomerId throws when the license holds no customer id, so no key is
        // built then.
        cdKey.put("authorizedCustomerId", authorizedCustomerId);
        cdKey.put("applicationId", applicationId);
        cdKey.put("selfBuild", selfBuild);
        // The source maturityTime is kept only when not updating and the field exists. Otherwise
        // the key expires 90 days from now: 90 × 86,400,000 ms = 7,776,000,000 ms.
        if (!isUpdateMaturityTime && applicationJson.containsKey("maturityTime")) {
            cdKey.put("maturityTime", applicationJson.getDate("maturityTime"));
        } else {
            long maturityTime = new Date().getTime() + 7776000000L;// 90天
            cdKey.put("maturityTime", new Date(maturityTime));
        }

        String cdKeyStr = cdKey.toString();
        byte[] byteBuff = cdKeyStr.getBytes(StandardCharsets.UTF_8);

        String key = "<AES_KEY>";
        AESCrypt aesCrypt = new AESCrypt(key, AESKeySizeEnum.AES_128,
                "AES/CFB/NoPadding");
        byteBuff = aesCrypt.encrypt(byteBuff);
        cdKeyStr = Base64.encodeBase64String(byteBuff);
        return cdKeyStr;
    }

    /**
     * 根据应用json获取key<br/>
     * <p>
     *     注意:appJson中应该包含以下字段<br/>
     *     证书类型 shareMode<br/>
     *     商品id commodityId<br/>
     *     贡献者id contributingCustomerId<br/>
     *     贡献者Id签名  contributingCustomerSignature<br/>
     *     授权客户id  authorizedCustomerId<br/>
     *     应用id applicationId<br/>
     *     是否自建应用 selfBuild<br/>
     *     证书到期时间 maturityTime<br/>
     *     </p>
     * @param applicationJson
     * @return
     */
    public static String getCdKeyStr(JSONObject applicationJson){

        // Unlike buildCdKey, this encrypts applicationJson exactly as given, with no fields added,
        // checked or defaulted.
        String cdKeyStr = applicationJson.toString();
        byte[] byteBuff = cdKeyStr.getBytes(StandardCharsets.UTF_8);

        String key = "<AES_KEY>";
        AESCrypt aesCrypt = new AESCrypt(key, AESKeySizeEnum.AES_128,
                "AES/CFB/NoPadding");
        byteBuff = aesCrypt.encrypt(byteBuff);
        cdKeyStr = Base64.encodeBase64String(byteBuff);

        return cdKeyStr;
    }
}
