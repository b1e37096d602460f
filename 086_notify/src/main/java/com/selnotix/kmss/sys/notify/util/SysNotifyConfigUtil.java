/*
 * Holds notify settings as static state shared by all callers: two display flags, read once from
 * SysNotifyConfig and cached, and a default list of notify type keys built from plugin extensions.
 * It also keeps one lazily built DESEncrypt, used by both the encrypt and decrypt helpers, which
 * return their input unchanged when the cipher fails. A reflective helper reads configuration
 * values.
 */
package com.selnotix.kmss.sys.notify.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyConfigService;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.selnotix.kmss.util.ClassUtils;

public class SysNotifyConfigUtil {
	/**
	 * -1 marks the cached flag as not yet loaded; setting it back to -1 through the setter makes
	 * the next getter read the configuration again.
	 */
	private static int fdDisplayAppName = -1;

	private static int fdDisplayAppNameHome = -1;

	public final static String LOCAL_SYSTEM_NOTIFY_FLAG = "ekp.notify";

	public final static String LOCAL_SYSTEM_NOTIFY_APPNAME = "ekp";

	public static int getFdDisplayAppName() throws Exception {

		if (fdDisplayAppName == -1) {
			SysNotifyConfig config = new SysNotifyConfig();
			String displayFlag = config.getFdDisplayAppName();
			if (StringUtil.isNotNull(displayFlag)) {
				// A non-numeric stored value makes Integer.valueOf throw and leaves the cache at
				// -1; a blank value is cached as 0.
				fdDisplayAppName = Integer.valueOf(displayFlag);
			} else {
				fdDisplayAppName = 0;
			}
		}
		return fdDisplayAppName;
	}

	public static void setFdDisplayAppName(int fdDisplayAppName) {
		SysNotifyConfigUtil.fdDisplayAppName = fdDisplayAppName;
	}

	public static int getFdDisplayAppNameHome() throws Exception {
		if (fdDisplayAppNameHome == -1) {
			SysNotifyConfig config = new SysNotifyConfig();
			String displayFlag = config.getFdDisplayAppNameHome();
			if (StringUtil.isNotNull(displayFlag)) {
				fdDisplayAppNameHome = Integer.valueOf(displayFlag);
			} else {
				fdDisplayAppNameHome = 0;
			}
		}
		return fdDisplayAppNameHome;
	}

	public static void setFdDisplayAppNameHome(int fdDisplayAppNameHome) {
		SysNotifyConfigUtil.fdDisplayAppNameHome = fdDisplayAppNameHome;
	}

	public static String getNotifyDefaultValue() {
		String defaultValue = "";
		IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.notify",
				"*", "notifyType");
		StringBuffer tempDefaultValue = new StringBuffer();
		for (int i = 0; i < extensions.length; i++) {
			//判断集成方配置的service是否为空，或者是否返回默认值为true
		    ISysNotifyConfigService configService= (ISysNotifyConfigService) Plugin.getParamValue(extensions[i], "service");
			if (configService != null) {
			    boolean enable = configService.getNotifyType();
				// Extensions whose service reports false are skipped; those without a service are
				// always considered.
				if(!enable){continue;}
			}
			Boolean isDefault = (Boolean) Plugin.getParamValue(extensions[i],
					"isDefault");
			if (isDefault) {
				String key = (String) Plugin
						.getParamValue(extensions[i], "key");
				tempDefaultValue.append(key).append(";");
			}
		}
		if (StringUtil.isNotNull(tempDefaultValue.toString())) {
			defaultValue = tempDefaultValue.substring(0, tempDefaultValue
					.length() - 1);
		}
		return defaultValue;
	}

	private static DESEncrypt des = null;

	private static final String desKey = "YOUR_DES_KEY_HERE";

	/**
	 * 获取加密解密对象
	 * 
	 * @return
	 * @throws Exception
	 */
	public static DESEncrypt getDesEncrypt() throws Exception {
		// The instance is built once from desKey and reused by every later encrypt and decrypt
		// call.
		if (des == null) {
			des = new DESEncrypt(desKey);
		}
		return des;
	}

	/**
	 * 解密
	 * 
	 * @param pass
	 * @return
	 */
	public static String desDecrypt(String pass) {
		// Null or empty input is returned as is; padding and block-size errors also return the
		// input, so a value that was never encrypted passes through unchanged.
		if (StringUtil.isNull(pass)) {
			return pass;
		}
		try {
			return getDesEncrypt().decryptString(pass);
		} catch (IllegalBlockSizeException e) {
			// 解密取出错误的情况下，直接返回不解密
			return pass;
		} catch (BadPaddingException e) {
			// 解密取出错误的情况下，直接返回不解密
			return pass;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pass;
	}

	/**
	 * 加密
	 * 
	 * @param pass
	 * @return
	 */
	public static String desEncrypt(String pass) {
		if (StringUtil.isNull(pass)) {
			return pass;
		}
		try {
			return getDesEncrypt().encryptString(pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pass;
	}

	public static String getBaseAppConfigValueByName(String className, String methodName) {
		try {
			// Calls a no-argument method declared on the class itself, on a fresh instance made by
			// the no-argument constructor, and casts the result to String; any failure is printed
			// and yields null.
			Class classz = ClassUtils.forName(className);
			Method method = classz.getDeclaredMethod(methodName);
			return (String) method.invoke(classz.newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
