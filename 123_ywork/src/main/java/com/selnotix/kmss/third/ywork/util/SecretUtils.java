/*
 * Signs and checks request URLs with a shared secret. Query parameters are parsed into a TreeMap
 * so they come out sorted by name. They are then joined with the API path and the secret into one
 * string, which is hashed with SHA into lowercase hex. The one-argument buildSignature takes the
 * secret from YWorkTokenUtil, and the RequestContext form of validateSignature rebuilds the URL
 * from the servlet request and uses the current token's secret. validateSignature recomputes the
 * signature the same way, leaving out the signature parameter itself, and compares it with the
 * value that was sent; validateTimeStamp accepts a timestamp only if, after adding the token's
 * stored offset, it lies within five minutes of database time.
 */
package com.selnotix.kmss.third.ywork.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SecretUtils {

    private static final String EMPTYSTRING = "";
    
    // 请求API地址时带的key
    private static final String KEY_URL = "url=";
    // 请求API地址时带的key
    private static final String KEY_SECRET = "secret=";
    // 请求参数的名称
    private static final String KEY_SIGNATURE = "signature";

    /**
     * SHA加密
     * @param originalStr
     * @return
     */
    public static String shaEncode (String originalStr) {
        // Null or empty input is refused, so every hash is taken over at least one byte of text.
        if ((originalStr == null) || (originalStr.isEmpty())) {
            throw new IllegalArgumentException ("被加密的原始字符串不能为空。");
        }
        MessageDigest sha = null;
        try {
            // The JDK algorithm name "SHA" selects SHA-1, so the digest is 20 bytes and the result
            // is a 40-character hex string.
            sha = MessageDigest.getInstance("SHA");
        }
        catch(Exception e) {
            throw new RuntimeException ("加载SHA加密对象失败！", e);
        }
        byte[] byteArray = new byte[0];
        try {
            byteArray = originalStr.getBytes("UTF-8");
        }catch (UnsupportedEncodingException e) {
            throw new IllegalStateException ("未支持utf-8.", e);
        }
        byte[] md5Bytes = sha.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        // Each byte is masked to 0..255 and written as two lowercase hex digits; for 0x0a, val is
        // 10, which is below 16, so "0" is written before "a" to give "0a" and keep the length
        // constant.
        for(int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * 生成一个随机字符串
     * @return
     */
    public static String randomString () {
        // A random UUID with its four hyphens removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", EMPTYSTRING);
    }

    /**
     * 构建请求签名，支持GET请求
     * @param url
     * @return
     */
    public static String buildSignature (String url) {
        // Any exception, whether from fetching the secret or from the argument checks in the
        // two-argument overload, is rethrown as a RuntimeException with a constant message.
        try {
            String secret = YWorkTokenUtil.getCropSecret();
            return buildSignature(url, secret);
        }
        catch (Exception e) {
            throw new RuntimeException("获取企业secret时出错");
        }
    }

    /**
     * 构建请求签名，支持GET请求
     * @param url
     * @return
     */
    public static String buildSignature (String url, String secret) {
        if ((url == null) || (url.isEmpty())) {
            throw new IllegalArgumentException ("请求的api url不能为空。");
        }
        if ((secret == null) || (secret.isEmpty())) {
            throw new IllegalArgumentException ("企业加密字符串不能为空。");
        }
        // Only the text after the first '?' is treated as parameters. A URL without '?' gives null
        // instead of a signature, and so does a URL ending in '?', because its map stays empty.
        int index = url.indexOf('?');
        if (index == -1) {
            return null;
        }
        String paramStr = url.substring(index + 1);
        String[] params = paramStr.split("&");
        String[] paramValue = null;
        TreeMap<String, String> sortedParam = new TreeMap<String, String> ();
        for (String param: params) {
            if ((param == null) || (param.isEmpty())){
                continue;
            }
            // split drops trailing empty strings, so "a=" gives ["a"] and an empty value. "="
            // gives an empty array and is skipped, "=x" has an empty name and is rejected, and
            // "a=1=2" keeps only "1".
            paramValue = param.split("=");
            if (paramValue.length <= 0) {
                continue;
            }
            if ((paramValue[0] == null) || (paramValue[0].isEmpty())) {
                throw new IllegalArgumentException ("请求API的参数中包括空的参数名称。");
            }
            // TreeMap orders names in case-sensitive String order, and a repeated name keeps its
            // last value.
            sortedParam.put(paramValue[0], paramValue.length == 1 ? EMPTYSTRING : paramValue[1]);
        }
        return buildSignature (url.substring(0, index), sortedParam, secret);
    }

    public static String buildSignature (String apiUrl, TreeMap<String, String> params, String secret) {
        if ((apiUrl == null) || (apiUrl.isEmpty())) {
            throw new IllegalArgumentException ("请求的api url不能为空。");
        }
        if ((secret == null) || (secret.isEmpty())) {
            throw new IllegalArgumentException ("企业加密字符串不能为空。");
        }
        if (params == null) {
            throw new IllegalArgumentException ("需要签名的请求参数列表不能为空。");
        }
        // An empty map gives null, not a hash of only the url and the secret.
        if (params.isEmpty()) {
            return null;
        }
        // The signed text has the form url=<path>&<name>=<value>...&secret=<secret>. For path
        // /api/x with b=2 and a=1 and secret S it is url=/api/x&a=1&b=2&secret=S, which is then
        // hashed. Values are used exactly as given, with no decoding.
        StringBuilder sb = new StringBuilder (KEY_URL).append(apiUrl);
        // skip signature parameter
        for(Map.Entry<String, String> paramValue: params.entrySet()) {
            // Because this key is skipped, validateSignature can pass the received map with the
            // signature still in it and get the same text the sender hashed.
            if (paramValue.getKey().equals(KEY_SIGNATURE)) {
                continue;
            }
            sb.append("&").append(paramValue.getKey()).append("=").append(paramValue.getValue());
        }
        sb.append("&").append(KEY_SECRET).append(secret);
        return SecretUtils.shaEncode (sb.toString());
    }

    /**
     * 验证请求签名
     * @return
     */
    public static boolean validateSignature(RequestContext requestContext) {
        YworkToken yworkToken = null;
        try {
            yworkToken = YWorkTokenUtil.getCurrentToken();
        }
        catch (Exception e) {
            throw new RuntimeException("获取企业token失败");
        }
        // getQueryString returns the query as sent, still percent-encoded, so values are checked
        // in that encoded form; the path comes from getServletPath after StringUtil.formatUrl.
        String url = StringUtil.formatUrl(requestContext.getRequest().getServletPath());
        if (StringUtil.isNotNull(requestContext.getRequest().getQueryString()))
            url += '?' + requestContext.getRequest().getQueryString();
        return validateSignature(url, yworkToken.getFdSecret());
    }

    /**
     * 验证请求签名
     * @param url
     * @param secret
     * @return
     */
    public static boolean validateSignature(String url, String secret) {
        if ((url == null) || (url.isEmpty())) {
                throw new IllegalArgumentException ("请求的api url不能为空。");
        }
        if ((secret == null) || (secret.isEmpty())) {
            throw new IllegalArgumentException ("企业加密字符串不能为空。");
        }
        int index = url.indexOf('?');
        // Unlike buildSignature, a URL without parameters is an error here, not a null result.
        if (index == -1) {
            throw new IllegalStateException ("请求地址中无参数，无法验证签名值。");
        }
        String paramStr = url.substring(index + 1);
        String[] params = paramStr.split("&");
        String[] paramValue = null;
        String signatureValue = null;
        TreeMap<String, String> sortedParam = new TreeMap<String, String> ();
        for (String param: params) {
            if ((param == null) || (param.isEmpty())){
                continue;
            }
            paramValue = param.split("=");
            if (paramValue.length <= 0) {
                continue;
            }
            if ((paramValue[0] == null) || (paramValue[0].isEmpty())) {
                throw new IllegalArgumentException ("请求API的参数中包括空的参数名称。");
            }
            // The signature entry stays in the map, and buildSignature skips it by name.
            sortedParam.put(paramValue[0], paramValue.length == 1 ? EMPTYSTRING : paramValue[1]);
            if (KEY_SIGNATURE.equals(paramValue[0])) {
                // If signature appears more than once, the last value is compared, matching the
                // TreeMap entry.
                signatureValue = paramValue.length == 1 ? EMPTYSTRING : paramValue[1];
            }
        }
        if (signatureValue == null) {
            throw new IllegalStateException ("未找到签名参数，无法验证签名。");
        }
        // 构建签名值
        String validateSignature = SecretUtils.buildSignature(url.substring(0, index), sortedParam, secret);
        // 验证签名值
        if (validateSignature == null) {
            return false;
        }
        // The comparison is exact on UTF-8 bytes, so the sender must supply the same lowercase hex
        // that shaEncode produces.
        return MessageDigest.isEqual(signatureValue.getBytes(StandardCharsets.UTF_8),
                validateSignature.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 验证时间戳
     * @return
     */
    public static boolean validateTimeStamp(String timestamp) {
        if ((timestamp == null) || (timestamp.isEmpty())) {
                throw new IllegalArgumentException ("请求的api timestamp不能为空。");
        }
        try {
            YworkToken yworkToken = YWorkTokenUtil.getCurrentToken();
            Long timeOffset = yworkToken.getFdTimeOffset();
            // Without a stored offset, no timestamp is accepted.
            if (timeOffset == null) {
                return false;
            }
            // The timestamp is read as milliseconds and shifted by the offset. For example,
            // 1000000 with offset 500 becomes 1000500, which passes when database time is between
            // 700500 and 1300500, since the window is 1000*60*5 = 300000 ms on either side.
            Long fixYworkTimeStamp = Long.parseLong(timestamp) + timeOffset;
            if (Math.abs(DbUtils.getDbTimeMillis() - fixYworkTimeStamp) <= 1000 * 60 * 5) {
                return true;
            }
            return false;
        }
        catch(Exception e) {
            // Any failure, including a timestamp that is not a number, reaches the caller as a
            // RuntimeException with a constant message.
            throw new RuntimeException("获取企业token失败");
        }
    }
}
