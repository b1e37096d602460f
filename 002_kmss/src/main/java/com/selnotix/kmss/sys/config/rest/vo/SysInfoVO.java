/*
 * Gathers system settings for the client into one object: SSO client settings keyed in camel case,
 * the notification channels with their enabled and default flags, and a password-security flag.
 * The SSO map is read from kmss config once per JVM and shared by all instances. The channel list
 * is rebuilt for each new object, and the password flag is worked out again on each getter call.
 */
package com.selnotix.kmss.sys.config.rest.vo;

import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysInfoVO {

    /**
     * Lazily filled cache shared by all instances; once set it is not rebuilt, so later changes to
     * the SSO keys are not seen.
     */
    private static Map<String,String> kmssConfigInstance;

    /**
     * Runs as a field initializer before the constructor body, so every instance holds the same
     * shared map reference.
     */
    private Map<String,String> kmssConfig = getKmssConfigInstance();

    public Map<String,String> getKmssConfig() {
		return kmssConfig;
	}

	public List<NotifyType> getAllNotifyTypes() {
		return allNotifyTypes;
	}

	public PasswordSecurityConfigVO getPasswordSecurityConfig() {
		return passwordSecurityConfig;
	}

	public SysInfoVO() {
		this.allNotifyTypes = initAllNotifyTypes();
	}

	/**
     * 默认的通知渠道
     */
    private List<SysInfoVO.NotifyType> allNotifyTypes;



	private PasswordSecurityConfigVO passwordSecurityConfig = new PasswordSecurityConfigVO();

	/**
     * 获取所有通知渠道
     * @return
     */
    private List<NotifyType> initAllNotifyTypes() {
        List<SysInfoVO.NotifyType> notifyTypes = new ArrayList<>();
        String notifyTodoName = ResourceUtil.getString("sysNotify.type.todo", "sys-notify");
        notifyTypes.add(new NotifyType("todo", notifyTodoName, isTrue("kmss.notify.type.todo.enabled"), isTrue("kmss.notify.type.todo.default")));
        String notifyEmailName = ResourceUtil.getString("sysNotify.type.email", "sys-notify");
        notifyTypes.add(new NotifyType("email", notifyEmailName, isTrue("kmss.notify.type.email.enabled"), isTrue("kmss.notify.type.email.default")));
        String notifyMobileName = ResourceUtil.getString("sysNotify.type.mobile", "sys-notify");
        notifyTypes.add(new NotifyType("mobile", notifyMobileName, isTrue("kmss.notify.type.mobile.enabled"), isTrue("kmss.notify.type.mobile.default")));
        //钉钉
        if(ProfileMenuUtil.moduleExist("/third/ding")){
            // The DING channel uses a fixed label instead of a bundle lookup and is added only
            // when the "/third/ding" module exists.
            String notifyDingName = "DING";
            notifyTypes.add(new NotifyType("ding", notifyDingName, isTrue("kmss.notify.type.ding.enabled"), isTrue("kmss.notify.type.ding.default")));
        }
        return notifyTypes;
    }

    /**
     * Only the exact string "true" counts; a missing key, "TRUE" or any other value yields false.
     */
    private boolean isTrue(String key) {
        return "true".equals(ResourceUtil.getKmssConfigString(key));
    }

    private Map<String,String> getKmssConfigInstance() {
        // Locking on the class lets one thread build the cache, and the null check inside the lock
        // makes later callers reuse it.
        synchronized (SysInfoVO.class) {
            if(kmssConfigInstance == null){
                Map<String,String> configMap = new HashMap<>();
                String[] configKeys = new String[] { "kmss.ssoclient.enabled", "kmss.ssoclient.redirect.enabled",
                        "kmss.ssoclient.redirect.loginURL", "kmss.ssoclient.redirect.logoutURL"};
                for(String configKey : configKeys){
                    String value = ResourceUtil.getKmssConfigString(configKey);
                    // A key whose config value is null is left out of the map rather than mapped
                    // to null.
                    if(value != null ) {
                        configMap.put(toCamelCases(configKey), value);
                    }
                }
                kmssConfigInstance = configMap;
            }
            return kmssConfigInstance;
        }
    }

    /**
     * kmss.ssoclient.enabled to kmssSsoclientEnabled
     * @param configKey
     * @return
     */
    private String toCamelCases(String configKey) {
        // Splits on literal dots, capitalizes each segment and lower-cases its rest, then lowers
        // the first letter of the joined result.
        String[] configKeySplit = configKey.split("\\.");
        if(configKeySplit.length >0) {

            StringBuffer result = new StringBuffer();
            for(String singleWord : configKeySplit) {
                // Every segment must be non-empty, since substring(0,1) throws on an empty one;
                // the four fixed keys meet this.
                String firstWord = singleWord.substring(0,1);
                String leftWord = singleWord.substring(1);
                result.append(firstWord.toUpperCase()).append(leftWord.toLowerCase());
            }
            // Example: "kmss.ssoclient.redirect.loginURL" gives "KmssSsoclientRedirectLoginurl",
            // then "kmssSsoclientRedirectLoginurl"; the inner capitals of "URL" are lost.
            return new StringBuilder(result.substring(0,1).toLowerCase()).append(result.substring(1)).toString();
        }
        return null;
    }

    /**
     * One notification channel as sent to the client: a short key, a display name, and whether it
     * is enabled and selected by default.
     */
    public static class NotifyType {

        private String key;
        private String name;
        private boolean isEnable;
        private boolean isDefault;


        public NotifyType(String key, String name, boolean isEnable, boolean isDefault) {
            this.key = key;
            this.name = name;
            this.isEnable = isEnable;
            this.isDefault = isDefault;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void setEnable(boolean enable) {
            isEnable = enable;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }
    }

	public static   class PasswordSecurityConfigVO {

		public String getKmssVerifycodeEnabled() {
			// Gives "true" only when verify codes are enabled and the times value is exactly "0";
			// any other combination, null included, gives "false".
			if("true".equals(PasswordSecurityConfig.newInstance().getKmssVerifycodeEnabled())
					&& "0".equals(PasswordSecurityConfig.newInstance().getKmssVerifycodeTimes())) {
				return "true";
			}
			return "false";
		}
	}
}
