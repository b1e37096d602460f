/*
 * Static helpers for the configuration admin area. They control access through a session login
 * flag, a list of allowed remote addresses and a password check against the admin properties file,
 * and they encrypt or decrypt passwords and configuration files with SM4 or DES. The choice of
 * cipher follows the "encryption" and "kmss.properties.encrypt.enabled" entries. Many methods
 * reread the admin properties from disk through getAdminProperties, so a value written by
 * updateAdminProperties takes effect on the next call without any cache. File loaders try one
 * mode, test the result for an anchor key, and fall back to another mode when the key is missing.
 */
package com.selnotix.kmss.sys.config.action;

import com.selnotix.kmss.sys.config.constant.SysConfigConstant;
import com.selnotix.kmss.sys.organization.util.PasswordUtil;
import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionDecrypt;
import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionEncrypt;
import com.selnotix.kmss.sys.profile.password.interfaces.sm.PasswordConfusionSM4;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UnicodeReader;
import com.selnotix.kmss.web.action.ActionForward;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import javax.crypto.IllegalBlockSizeException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.DefaultPropertiesPersister;
import org.springframework.util.PropertiesPersister;

/**
 * Implementing SysConfigConstant lets the code use ADMIN_PROPERTIES_PATH and
 * KMSS_CONFIG_PROPERTIES_PATH without qualification.
 */
public class SysConfigAdminUtil implements SysConfigConstant {

    private static final Logger logger = LoggerFactory.getLogger(SysConfigAdminUtil.class);

    /**
     * 管理端用户校验，并且将登录状态保存在session中
     * @param request
     * @return true/false
     */
    public static Boolean validateUser(HttpServletRequest request){
        // getSession() creates a session when none exists, so a successful login below always has
        // a place to store its flag.
        HttpSession session = request.getSession();
        // 获取登录状态
        Boolean isLogin = (Boolean) session.getAttribute("KMSS_SYS_CONFIG_ADMIN_ISLOGIN");
        // A null flag means the session has never logged in. A stored true skips both the address
        // check and the password check for the rest of the session.
        if (isLogin == null) {
            isLogin = false;
        }else{
            if (isLogin){
                return true;
            }
        }
        // The admin file is read fresh on every call. Its "dns" entry feeds validateDNS just
        // below.
        Properties p = getAdminProperties();
        String input = request.getParameter("password");
        // The address check runs before any password comparison. A disallowed address fails with
        // an alert attribute even when the password would match.
        if(!validateDNS(p, request)){
            request.setAttribute("alertPassword","当前服务器禁止使用管理端功能！");
            return false;
        }else{
            // With no "password" parameter, such as on the first display of the login page, the
            // method returns false without setting an alert.
            if (input != null) {
            	boolean pwdEqFlag = checkAdminDoPwd(input);
            	if (pwdEqFlag) {
            	     // 登陆成功，session保存状态
                    isLogin = true;
                    session.setAttribute("KMSS_SYS_CONFIG_ADMIN_ISLOGIN", true);
                    // After a good login, ISMATCH is set only when the entered password has at
                    // least 8 characters and a PasswordUtil.pwdStrength score of 3 or more. A
                    // weaker password leaves the attribute unset, so validatePassWord will check
                    // the stored password again.
                    int pwdth =PasswordUtil.pwdStrength(input);
                    if(input.length()>=8 && pwdth >=3)
                        session.setAttribute("KMSS_SYS_CONFIG_ADMIN_ISMATCH", true);
                } else {
                    // 登陆失败
                    isLogin = false;
                    request.setAttribute("alertPassword","密码错误，请重新输入！");
                }  
            }  
            return isLogin;	
        }
    }
    
    public static boolean validateDNS(Properties p, HttpServletRequest request){
        String dns = p.getProperty("dns");
        if(StringUtil.isNull(dns)){
            return true;
        }
        String [] dnsArr = dns.trim().split("\\s*[;,]\\s*");
        String requestClientIp = request.getRemoteAddr();
        for(int i=0;i<dnsArr.length;i++){
            if(isLocalIp(requestClientIp) || requestClientIp.equalsIgnoreCase(dnsArr[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * Headers are tried in the order x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP, and the
     * socket address is used last. The first value that checkIpIsNull does not reject is returned
     * unchanged, so a header listing several hops yields that whole string.
     */
    public static String getRemoteClientIP(HttpServletRequest request) {
        String requestClientIp = request.getHeader("x-forwarded-for");
        if(checkIpIsNull(requestClientIp) ) {
            requestClientIp = request.getHeader("Proxy-Client-IP");
            if(checkIpIsNull (requestClientIp) ) {
                requestClientIp = request.getHeader("WL-Proxy-Client-IP");
                if(checkIpIsNull(requestClientIp) ) {
                    requestClientIp =  request.getRemoteAddr();
                }
            }
        }
        return requestClientIp;
    }

    /**
     * Uses exact string equality against four fixed spellings and does no address parsing.
     */
    private static boolean isLocalIp(String ip){
        if("0:0:0:0:0:0:0:1".equals(ip) || "localhost".equalsIgnoreCase(ip) || "127.0.0.1".equals(ip) || "0.0.0.0".equals(ip)){
            return true;
        }
        return false;
    }

    /**
     * Null, the empty string and "unknown" in any letter case all count as no value, which moves
     * getRemoteClientIP on to the next source.
     */
    private static boolean checkIpIsNull(String ipStr) {
        if (ipStr == null || ipStr.length() == 0 || "unknown".equalsIgnoreCase(ipStr)) {
            return true;
        } else {
            return false;
        }
    }
    
    
    
    /**
     * 校验密码强度
     * @param request
     * @return true/false
     */
    public static Boolean validatePassWord(HttpServletRequest request){
        // Mirrors the session handling in validateUser: a stored true for ISMATCH returns at once,
        // and a null is treated as false.
        HttpSession session = request.getSession();
        Boolean isMatch = (Boolean) session.getAttribute("KMSS_SYS_CONFIG_ADMIN_ISMATCH");
        if (isMatch == null) {
            isMatch = false;
        }else{
            if (isMatch){
                return true;
            }
        }
        Properties p = SysConfigAdminUtil.getAdminProperties();
        // The stored admin password is decrypted with the current settings before its strength is
        // scored. A decryption failure escapes as the RuntimeException thrown by
        // doPasswordDecrypt.
        String pwd = SysConfigAdminUtil.doPasswordDecrypt(p.getProperty("password"));
        int pwdth = PasswordUtil.pwdStrength(pwd);
        // The rule is the same as at login: the password is non-null, has 8 or more characters and
        // scores 3 or more. For example, a 10-character password scoring 2 fails and sets the
        // "passwordStrength" message for the page.
        if(pwd!=null && pwd.length()>=8 && pwdth >=3){
            // 满足条件，session保存状态
            isMatch = true;
            session.setAttribute("KMSS_SYS_CONFIG_ADMIN_ISMATCH", true);
        }else{
            // 登陆失败
            isMatch = false;
            request.setAttribute("passwordStrength","您的密码过于简单，请先修改密码");
        }
        return isMatch;
    }
    
    /**
     * A new forward object is built on each call. It points at the admin login page.
     */
    public static ActionForward getLoginForward(){
        return new ActionForward("/sys/config/login.jsp");
    }

    /**
     * 标识是否启用了加密模式
     * @return
     */
    public static boolean isEncryptEnabled() {
        Properties p = getAdminProperties();

        // Properties is a Map, so the loaded file can go straight to the Map overload.
        return isEncryptEnabled(p);
    }

    /**
     * 标识是否启用了加密模式
     * @return
     */
    public static boolean isEncryptEnabled(Map<?,?> p) {

        // Only the exact lowercase string "true" enables the flag here. doPasswordDecrypt and
        // checkAdminDoPwd compare ignoring case, so a value of "TRUE" is treated differently by
        // those methods.
        if (p.containsKey("kmss.properties.encrypt.enabled") && "true".equals(p.get("kmss.properties.encrypt.enabled"))){
            return true;
        }
        return false;
    }


    /**
     * 获取密码加密值
     *
     * @param password
     * @return
     */
    public static String doPasswordEncrypt(String password) {
        // DES with the fixed admin key constant. Every failure is logged and rethrown as an
        // unchecked RuntimeException, so callers need no checked-exception handling.
        try {
            DESEncrypt des = new DESEncrypt("ADMIN_DES_KEY_PLACEHOLDER");
            return des.encryptString(password);
        } catch (Exception ex) {
            logger.error("admin.do 密码加密失败！", ex);
            throw new RuntimeException("admin.do 密码加密失败！", ex);
        }
    }

    /**
     * 获取密码加密值
     *
     * @param password
     * @return
     */
    public static String doPasswordEncrypt(String password, String encryption) {
        // The value is matched against "SM4" ignoring case, so "sm4" selects SM4. Any other value,
        // including null or "AES", falls through to the DES overload. The result is never the
        // plain input: one of the two ciphers always runs.
        String encryptPwd = password;
        if ("SM4".equalsIgnoreCase(encryption)) {
            try {
                IPasswordConfusionEncrypt encrypt = new PasswordConfusionSM4();
                encryptPwd = encrypt.encrypt(password);
            } catch (Exception e) {
                logger.error("admin.do 密码加密失败！", e);
                throw new RuntimeException(e);
            }
        } else {
            // 目前只支持DES和SM4两种，否则都走DES加密
            encryptPwd = doPasswordEncrypt(password);
        }
        return encryptPwd;
    }

    /**
     * 获取密码解密值
     *
     * @param password
     * @return
     */
    public static String doPasswordDecrypt(String password) {
        // When the enabled flag is not "true" (ignoring case), the input is returned unchanged.
        // This includes null, which is how plaintext passwords pass through this method.
        Properties p = getAdminProperties();

        String encryptENABLED = p.getProperty("kmss.properties.encrypt.enabled");
        String encryption = p.getProperty("encryption");

        // With encryption on, SM4 is used when configured. Otherwise DES is tried first with the
        // plain constructor, then with the two-argument variant. If both fail, the exception from
        // the first attempt becomes the cause and the second is logged only as text.
        if ("true".equalsIgnoreCase(encryptENABLED)) {
            if ("SM4".equalsIgnoreCase(encryption)) {
                try {
                    IPasswordConfusionDecrypt confusionDecrypt = new PasswordConfusionSM4();
                    password = confusionDecrypt.decrypt(password);
                } catch (Exception e) {
                    logger.error("admin.do 密码解密失败！", e);
                    logger.error(e.toString());
                    throw new RuntimeException("admin.do 密码解密失败！", e);
                }
            } else {
                try {
                    DESEncrypt des = new DESEncrypt("ADMIN_DES_KEY_PLACEHOLDER");
                    password = des.decryptString(password);
                } catch (Exception ex) {
                    // The first DES failure is logged only at debug level, because a retry with
                    // the other DESEncrypt variant follows.
                    logger.debug("", ex);
                    try {
                        DESEncrypt des = new DESEncrypt("ADMIN_DES_KEY_PLACEHOLDER", true);
                        return des.decryptString(password);
                    } catch (Exception e) {
                        logger.error("admin.do 密码解密失败！", ex);
                        logger.error(e.toString());
                        throw new RuntimeException("admin.do 密码解密失败！", ex);
                    }
                }
            }
        }

        return password;
    }

    /**
     * 解密
     * @param encryptStr
     * @return 返回解密后的明文
     */
    public static String doDecrypt(String encryptStr) {
        // The same two-step DES decryption as doPasswordDecrypt, but it ignores the admin file
        // settings and always uses DES.
        try {
            DESEncrypt des = new DESEncrypt("ADMIN_DES_KEY_PLACEHOLDER");
            return des.decryptString(encryptStr);
        } catch (Exception ex) {
            logger.debug("", ex);
            try {
                DESEncrypt des = new DESEncrypt("ADMIN_DES_KEY_PLACEHOLDER", true);
                return des.decryptString(encryptStr);
            } catch (Exception e) {
                logger.error("SysConfigAdminUtil解密失败！", ex);
                logger.error(e.toString());
                throw new RuntimeException("SysConfigAdminUtil解密失败！", ex);
            }
        }
    }

    /**
     * 加密
     * @param decryptStr
     * @return 返回加密后的密文
     */
    public static String doEncrypt(String decryptStr) {
        // Always DES with the admin key, whatever the "encryption" setting. Output from here is
        // meant to be read back with doDecrypt.
        try {
            DESEncrypt des = new DESEncrypt("ADMIN_DES_KEY_PLACEHOLDER");
            return des.encryptString(decryptStr);
        } catch (Exception ex) {
            logger.error("SysConfigAdminUtil加密失败！", ex);
            throw new RuntimeException("SysConfigAdminUtil加密失败！", ex);
        }
    }

    /**
     * 加密kmssconfig.properties 配置文件
     *
     * @param bytes
     * @return
     */
    public static byte[] doPropertiesEncrypt(byte[] bytes) {
        // Always encrypts and does not consult the enabled flag. The SM4 branch turns the bytes
        // into text with the platform default charset and returns the ciphertext as UTF-8 bytes.
        // The DES branch encrypts the raw bytes with the properties key, which is a different
        // constant from the one used for admin passwords.
        Properties p = getAdminProperties();

        String encryption = p.getProperty("encryption");
        if ("SM4".equalsIgnoreCase(encryption)) {
            try {
                String str = new String(bytes);
                IPasswordConfusionEncrypt confusionEncrypt = new PasswordConfusionSM4();
                String encryptStr = confusionEncrypt.encrypt(str);
                return encryptStr.getBytes("UTF-8");
            } catch (Exception ex) {
                logger.error("kmssconfig.properties 配置文件加密失败！加密方式SM4", ex);
                throw new RuntimeException("kmssconfig.properties 配置文件加密失败！加密方式SM4.", ex);
            }
        } else {
            // 没有开启国密，使用des加密
            try {
                DESEncrypt des = new DESEncrypt("PROPERTIES_DES_KEY_PLACEHOLDER");
                return des.encrypt(bytes);
            } catch (Exception ex) {
                logger.error("kmssconfig.properties 配置文件加密失败！加密方式DES", ex);
                throw new RuntimeException("kmssconfig.properties 配置文件加密失败！加密方式DES.", ex);
            }
        }
    }

    /**
     * 解密kmssconfig.properties 配置文件
     *
     * @param in
     * @return
     * @see DESEncrypt#decrypt(java.io.InputStream)
     */
    public static InputStream doPropertiesDecrypt(InputStream in) throws Exception {
        // Decrypts with DES and the properties key only. It matches the DES branch of
        // doPropertiesEncrypt, not the SM4 branch.
        DESEncrypt des = new DESEncrypt("PROPERTIES_DES_KEY_PLACEHOLDER");
        return des.decrypt(in);
    }

    /**
     * 将Properties文件转换成PropertiesConfiguration
     *
     * @param map
     * @return
     */
    public static PropertiesConfiguration convertProperties(Map<?, ?> map) {
        // PropertiesConfiguration splits values on its list delimiter, which is a comma by
        // default. Escaping keeps "a,b" as the single value "a\,b" when saved. A null or empty map
        // yields an empty configuration.
        PropertiesConfiguration pc = new PropertiesConfiguration();
        // 将值为多个以逗号分隔的数据进行特殊处理：加上转义字符
        if (map == null || map.isEmpty()) {
            return pc;
        }
        for (Object key : map.keySet()) {
            pc.setProperty(key.toString(), map.get(key).toString().replace(",", "\\,"));
        }
        return pc;
    }

    public static void loadProperties(Properties props, InputStream is, String fileEncoding) throws IOException {
        PropertiesPersister propertiesPersister = new DefaultPropertiesPersister();
        if (fileEncoding != null) {
            propertiesPersister.load(props, new InputStreamReader(is, fileEncoding));
        } else {
            propertiesPersister.load(props, is);
        }
    }


    /**
     * 加载 kmssconfig.properties 配置文件
     *
     * @param p
     */
    public static void loadKmssConfigProperties(Properties p) {
        // Loads into a scratch set so the caller's map is touched only after a load has passed
        // validation; validated entries are then merged into p, replacing keys p already has. The
        // first attempt uses the mode from the admin flag. If "hibernate.dialect" is missing, the
        // set is cleared and the opposite mode is tried. For example, with the flag true and a
        // plaintext file, the second attempt reads the file directly. If both attempts fail, every
        // collected exception is logged and the unchecked MultiException is thrown.
        Properties properties = new Properties();

        boolean isEncrypt = isEncryptEnabled();
        MultiException multiException = new MultiException("加载 kmssconfig.properties 配置文件失败！");
        try {
            loadKmssConfigProperties(properties, isEncrypt);
        } catch (Exception ex) {
            multiException.addException(ex);
            // Only the first attempt's exception becomes the cause. The second attempt's exception
            // is only added to the list.
            multiException.initCause(ex);
        }

        if (!validateKmssConfigProperties(properties)) {
            logger.debug("没有找到配置 [hibernate.dialect]");
            // 清除本次加载，并将加密状态置反
            properties.clear();
            isEncrypt = !isEncrypt;

            try {
                loadKmssConfigProperties(properties, isEncrypt);
            } catch (Exception e) {
                multiException.addException(e);
            }
            // This point is reached only after both the configured mode and its opposite have run,
            // so no further fallback exists.
            if (!validateKmssConfigProperties(properties)) {
                logger.error("没有找到配置 [hibernate.dialect]");
                for (Throwable t : multiException.getExceptions()) {
                    logger.error("", t);
                }
                throw multiException;
            }
        }

        // 合并配置
        CollectionUtils.mergePropertiesIntoMap(properties, p);
    }

    /**
     * In encrypted mode, SM4 is tried first when configured: the whole file is read as UTF-8 text,
     * decrypted as a string and loaded into p, and any failure is only warned about. If p then
     * holds the anchor key, the method returns. Otherwise DES stream decryption is tried, then the
     * DESEncrypt variant. In plaintext mode the file is read directly. File-not-found errors and
     * I/O errors are wrapped in RuntimeException.
     */
    private static void loadKmssConfigProperties(Properties p, boolean isEncrypt) throws Exception {
        Properties adminProperties = getAdminProperties();
        String encryption = adminProperties.getProperty("encryption");
        InputStream is = null;
        InputStream isJm = null;
        try {
            if (isEncrypt) {
                if ("SM4".equalsIgnoreCase(encryption)) {
                    try {
                        IPasswordConfusionDecrypt confusionDecrypt = new PasswordConfusionSM4();
                        isJm = new FileInputStream(KMSS_CONFIG_PROPERTIES_PATH);
                        StringBuilder sb = new StringBuilder(1000);
                        sb.append(IOUtils.toString(new UnicodeReader(isJm, "utf-8")));
                        String str = confusionDecrypt.decrypt(sb.toString());
                        is = new ByteArrayInputStream(str.getBytes("UTF-8"));
                        loadProperties(p, is, null);
                    } catch (Exception ex) {
                        logger.warn("配置文件:" + KMSS_CONFIG_PROPERTIES_PATH + " 使用SM4方式解密失败！将尝试使用其它方式解密。", ex);
                    } finally {
                        IOUtils.closeQuietly(is);
                        IOUtils.closeQuietly(isJm);
                    }
                }
                // When SM4 is not configured, p is still the empty set passed in by the caller, so
                // this check fails and the DES path follows.
                if (validateKmssConfigProperties(p)) {
                    return;
                }
                // 没有开启国密或者国密解密未得到有效配置，使用des解密
                try {
                    isJm = new FileInputStream(KMSS_CONFIG_PROPERTIES_PATH);
                    is = SysConfigAdminUtil.doPropertiesDecrypt(isJm);
                } catch (Exception ex) {
                    try {
                        DESEncrypt des = new DESEncrypt("PROPERTIES_DES_KEY_PLACEHOLDER", true);
                        is = des.decrypt(isJm);
                    }catch (Exception e){
                        // Only this second DES failure aborts the load. Its message uses the first
                        // exception as the cause.
                        throw new RuntimeException("配置文件:" + KMSS_CONFIG_PROPERTIES_PATH + "解密失败！" , ex);
                    }
                }
            } else {
                is = new FileInputStream(KMSS_CONFIG_PROPERTIES_PATH);
            }
            // A single load for both outcomes: the DES-decrypted stream and the plain file stream.
            loadProperties(p, is, null);
        } catch (FileNotFoundException e) {
            logger.error("配置文件:" + KMSS_CONFIG_PROPERTIES_PATH + "没有找到！", e);
            throw new RuntimeException("配置文件:" + KMSS_CONFIG_PROPERTIES_PATH + "没有找到！", e);
        } catch (IOException ex) {
            logger.error("加载配置文件:" + KMSS_CONFIG_PROPERTIES_PATH + "失败！", ex);
            throw new RuntimeException("加载配置文件:" + KMSS_CONFIG_PROPERTIES_PATH + "失败！", ex);
        } finally {
            // Closing quietly here also covers the streams opened in the DES branch, which are not
            // closed anywhere else.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(isJm);
        }
    }

    /**
     * 校验 kmssconfig.properties 配置文件的配置有效性
     *
     * @param p
     * @return
     */
    private static boolean validateKmssConfigProperties(Properties p) {
        // The presence of this key is the only test that a load produced usable content. Any other
        // result, including an empty set, counts as failure and triggers a fallback.
        if (p.containsKey("hibernate.dialect")) {
            return true;
        }
        return false;
    }

    /**
     * 校验 LRToken 配置文件的配置有效性
     *
     * @param p
     * @return
     */
    private static boolean validateLRTokenProperties(Properties p) {
        // "instance.class" is the anchor key for LRToken files, just as "hibernate.dialect" is for
        // the main configuration.
        return validateProperties(p, "instance.class");
    }

    /**
     * 校验配置文件的配置有效性，通过某一特殊的key为锚点
     * @param p         已加载的 properties 文件属性集合
     * @param validateKey   校验使用的key
     * @return
     */
    private static boolean validateProperties(Properties p, String validateKey) {
        if (p.containsKey(validateKey)) {
            return true;
        }
        return false;
    }
    
    /**
	 * 打开配置文件，LRToken 文件会先尝试直接读取
	 * @param filePath 配置文件地址
	 * @param isEncrypt 标识是否启用加密模式
	 * @return 配置文件内容的输入流
	 * @throws FileNotFoundException 
	 */
    @Deprecated
	public static InputStream loadTokenKeyFileProperties(String filePath, boolean isEncrypt) throws FileNotFoundException {
		// Same steps as doPropertiesDecrypt(String, boolean, String). For paths ending in
		// "LRToken", the file is first read as plain text and returned if it holds
		// "instance.class". After that, decryption is forced whatever the caller passed: SM4 is
		// tried when configured, then DES. Other paths follow isEncrypt. The caller owns the
		// returned stream and must close it.
		InputStream is = null;
		InputStream isJm = null;
		if(filePath.endsWith("LRToken")) {
			Properties p = new Properties();
			try {
				isJm = new FileInputStream(filePath);
				String str = IOUtils.toString(new UnicodeReader(isJm, "utf-8"));
				is = new ByteArrayInputStream(str.getBytes());
				SysConfigAdminUtil.loadProperties(p, is, null);
				if (SysConfigAdminUtil.validateLRTokenProperties(p)) {
					return new ByteArrayInputStream(str.getBytes("UTF-8"));
				}
			} catch (Exception e) {
				logger.warn("配置文件:"+filePath+"尝试直接读取失败",e);
			} finally {
				IOUtils.closeQuietly(isJm);
				IOUtils.closeQuietly(is);
				// Runs whether or not the plain read returned early. When it did not return, this
				// forces the SM4 and DES attempts below even if the caller passed false.
				isEncrypt = true;
			}
			// Always true at this point because of the finally block above, so for LRToken files
			// only the "encryption" setting decides whether SM4 is tried.
			if(isEncrypt) {
				Properties adminProperties = SysConfigAdminUtil.getAdminProperties();
				String encryption = adminProperties.getProperty("encryption");
				if ("SM4".equalsIgnoreCase(encryption)) {
					try {
						IPasswordConfusionDecrypt confusionDecrypt = new PasswordConfusionSM4();
						isJm = new FileInputStream(filePath);
						StringBuilder sb = new StringBuilder(1000);
						sb.append(IOUtils.toString(new UnicodeReader(isJm, "utf-8")));
						String str = confusionDecrypt.decrypt(sb.toString());
						is = new ByteArrayInputStream(str.getBytes("UTF-8"));
						SysConfigAdminUtil.loadProperties(p, is, null);
						if (SysConfigAdminUtil.validateLRTokenProperties(p)) {
							return new ByteArrayInputStream(str.getBytes("UTF-8"));
						}
					} catch (Exception ex) {
						logger.error("配置文件:" + filePath + "SM4方式解密失败！", ex);	
					} finally {
						IOUtils.closeQuietly(isJm);
						IOUtils.closeQuietly(is);
					}
				}
			}
		}
		// Reached for LRToken files after the plain and SM4 attempts have failed, and for every
		// other path directly.
		if (isEncrypt) {
			try {
				isJm = new FileInputStream(filePath);
				is = SysConfigAdminUtil.doPropertiesDecrypt(isJm);
			} catch (Exception ex) {
				try {
					DESEncrypt des = new DESEncrypt("PROPERTIES_DES_KEY_PLACEHOLDER", true);
					is = des.decrypt(isJm);
				} catch (IllegalBlockSizeException e) {
					// In JCE, IllegalBlockSizeException means the input length does not fit the
					// cipher block size. The file is then reopened and returned unread as plain
					// text. Any other exception from the second DES attempt aborts with the first
					// exception as the cause.
					logger.error("密文解密失败，文件路径:{}", filePath, e);
					logger.error("尝试采用明文解密，文件路径:{}", filePath);
					IOUtils.closeQuietly(isJm);
					is = new FileInputStream(filePath);
				} catch (Exception e) {
					throw new RuntimeException("配置文件:" + filePath + "解密失败！",
							ex);
				}
			}
		} else {
			is = new FileInputStream(filePath);
		}
		// The result may be a DES-decrypting stream or a raw file stream, and the caller must
		// close it.
		return is;
	}

    /**
     * 解密配置文件
     * @param filePath  配置文件路径
     * @param isEncrypt 是否开启加密
     * @param validateKey   配置文件的校验锚点（当前未使用）
     * @return
     * @throws FileNotFoundException
     */
    public static InputStream doPropertiesDecrypt(String filePath, boolean isEncrypt, String validateKey) throws FileNotFoundException {
        // Follows the same sequence as the deprecated loadTokenKeyFileProperties, so a change to
        // one needs the same change in the other. Example: "conf/LRToken" stored in plain text
        // with "instance.class" is returned from the first read, while "conf/app.properties" with
        // isEncrypt false comes back as a direct file stream.
        InputStream is = null;
        InputStream isJm = null;
        if(filePath.endsWith("LRToken")) {
            Properties p = new Properties();
            try {
                isJm = new FileInputStream(filePath);
                String str = IOUtils.toString(new UnicodeReader(isJm, "utf-8"));
                is = new ByteArrayInputStream(str.getBytes());
                SysConfigAdminUtil.loadProperties(p, is, null);
                if (SysConfigAdminUtil.validateLRTokenProperties(p)) {
                    return new ByteArrayInputStream(str.getBytes("UTF-8"));
                }
            } catch (Exception e) {
                logger.warn("配置文件:"+filePath+"尝试直接读取失败",e);
            } finally {
                IOUtils.closeQuietly(isJm);
                IOUtils.closeQuietly(is);
                // Forces the decryption attempts below for LRToken files that the plain read could
                // not validate, whatever the caller passed.
                isEncrypt = true;
            }
            if(isEncrypt) {
                Properties adminProperties = SysConfigAdminUtil.getAdminProperties();
                String encryption = adminProperties.getProperty("encryption");
                if ("SM4".equalsIgnoreCase(encryption)) {
                    try {
                        IPasswordConfusionDecrypt confusionDecrypt = new PasswordConfusionSM4();
                        isJm = new FileInputStream(filePath);
                        StringBuilder sb = new StringBuilder(1000);
                        sb.append(IOUtils.toString(new UnicodeReader(isJm, "utf-8")));
                        String str = confusionDecrypt.decrypt(sb.toString());
                        is = new ByteArrayInputStream(str.getBytes("UTF-8"));
                        SysConfigAdminUtil.loadProperties(p, is, null);
                        if (SysConfigAdminUtil.validateLRTokenProperties(p)) {
                            return new ByteArrayInputStream(str.getBytes("UTF-8"));
                        }
                    } catch (Exception ex) {
                        logger.error("配置文件:" + filePath + "SM4方式解密失败！", ex);
                    } finally {
                        IOUtils.closeQuietly(isJm);
                        IOUtils.closeQuietly(is);
                    }
                }
            }
        }
        if (isEncrypt) {
            try {
                isJm = new FileInputStream(filePath);
                is = SysConfigAdminUtil.doPropertiesDecrypt(isJm);
            } catch (Exception ex) {
                try {
                    DESEncrypt des = new DESEncrypt("PROPERTIES_DES_KEY_PLACEHOLDER", true);
                    is = des.decrypt(isJm);
                } catch (IllegalBlockSizeException e) {
                    logger.error("密文解密失败，文件路径:{}", filePath, e);
                    logger.error("尝试采用明文解密，文件路径:{}", filePath);
                    IOUtils.closeQuietly(isJm);
                    is = new FileInputStream(filePath);
                } catch (Exception e) {
                    throw new RuntimeException("配置文件:" + filePath + "解密失败！",
                            ex);
                }
            }
        } else {
            is = new FileInputStream(filePath);
        }
        return is;
    }
    
    
    /**
     * 校验 admin.do 管理端密码，因为未确认当前密码加密方式，所以使用两种模式校验
     *
     * @param pwdInput
     * @return
     */
    public static boolean checkAdminDoPwd(String pwdInput) {
        // When encryption is on, the input is encrypted and the ciphertext is compared with the
        // stored value, ignoring case. SM4 is tried first when configured, then DES, so a password
        // saved under DES still matches after the setting changes to SM4. When encryption is off,
        // the comparison is a case-sensitive plain equality.
        boolean flag = false;
        try {
            Properties p = getAdminProperties();
            String password = p.getProperty("password");
            String encryptEnable = p.getProperty("kmss.properties.encrypt.enabled");
            // 要判断是否开启了加密
            if ("true".equalsIgnoreCase(encryptEnable)) {
                String encryption = p.getProperty("encryption");
                if ("SM4".equalsIgnoreCase(encryption)) {
                    IPasswordConfusionEncrypt encrypt = new PasswordConfusionSM4();
                    String sm4Pwd = encrypt.encrypt(pwdInput);
                    if (password.equalsIgnoreCase(sm4Pwd)) {
                        flag = true;
                    }
                }

                if (!flag) {
                    DESEncrypt des = new DESEncrypt("ADMIN_DES_KEY_PLACEHOLDER");
                    String desPwd = des.encryptString(pwdInput);
                    if (password.equalsIgnoreCase(desPwd)) {
                        flag = true;
                    }
                }
            } else {
                flag = password.equals(pwdInput);
            }
        } catch (Exception e) {
            logger.error("校验admin.do密码时出错{}", e);
            flag = false;
        }
        return flag;
    }

    /**
     * A new Properties is read from disk on every call. A missing or unreadable file is only
     * logged and yields an empty or partly loaded set, so callers behave as if the affected keys
     * were unset.
     */
    public static Properties getAdminProperties(){
        InputStream inputStream = null;
        Properties p = new Properties();
        try {
            inputStream = new FileInputStream(SysConfigConstant.ADMIN_PROPERTIES_PATH);
            SysConfigAdminUtil.loadProperties(p, inputStream, null);
        } catch (FileNotFoundException e) {
            logger.error("没有找到配置文件："+SysConfigConstant.ADMIN_PROPERTIES_PATH, e);
        } catch (IOException ex) {
            logger.error("加载配置文件："+ SysConfigConstant.ADMIN_PROPERTIES_PATH +"出错", ex);
        }finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return p;
    }

    /**
     * The current settings are read first, and a blank "encryption" defaults to "SM4". When the
     * flag is exactly "true", the password is stored encrypted; otherwise it is stored as given.
     * "encryption" is written in both cases so that later decryption uses the matching cipher.
     * Example: flag "true" with no "encryption" entry stores an SM4 ciphertext and writes
     * encryption=SM4.
     */
    public static void updateAdminProperties(String password) throws Exception {
        OutputStream outputStream = null;
        try{
        	Properties adminProperties = getAdminProperties();
	        boolean encrypt = "true".equals(adminProperties.getProperty("kmss.properties.encrypt.enabled"));   
	        String encryption = adminProperties.getProperty("encryption");
	        if(StringUtil.isNull(encryption)) {
	        	encryption = "SM4";
	        }
	        if (encrypt) {
	            adminProperties.setProperty("password", doPasswordEncrypt(password,encryption));
	            adminProperties.setProperty("encryption", encryption);
	        } else {
	        	 adminProperties.setProperty("encryption", encryption);
	            adminProperties.setProperty("password", password);
	        }
	        // The whole file is rewritten from the loaded set through convertProperties, so commas
	        // in values are escaped. The original comments and layout are not kept.
	        outputStream = new FileOutputStream(ADMIN_PROPERTIES_PATH);
	        convertProperties(adminProperties).save(outputStream);
        }catch(Exception e) {
        	logger.error("更新admin.do配置出错{}",e);
        	// Every failure, including an encryption error, is logged and rethrown as a checked
        	// Exception wrapping the original.
        	throw new Exception(e);
        }finally {
        	IOUtils.closeQuietly(outputStream);
        }
    }
}
