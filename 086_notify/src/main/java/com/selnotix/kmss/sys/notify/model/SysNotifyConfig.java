package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysNotifyConfig extends BaseAppConfig {

    /**
     * Default for getDay when clearDay is not stored at all.
     */
    public static final int CLEAR_DAY = 30;

    /**
     * Returned by the fdClDay* getters and getClDaySystemDone when their key is missing or blank.
     */
    public static final int CLEAR_DAY_NULL = 0;

    public SysNotifyConfig() throws Exception {
		super();
	}


	public String getJSPUrl() {
        return "/sys/notify/sys_notify_todo/sysNotifyTodo_config.jsp";
    }

    /**
     * A null or blank stored value gives CLEAR_DAY_NULL. Anything else goes to Integer.parseInt,
     * so a non-numeric value raises NumberFormatException instead of falling back. For example,
     * "7" gives 7 and "" gives 0. The other fdClDay* getters below apply the same rule to their
     * own keys.
     */
    public int getFdClDayToView() {
        Object day = (Object) getDataMap().get("fdClDayToView");
        if (day != null && StringUtil.isNotNull(day.toString())) {
            return Integer.parseInt(day.toString());
        }

        return CLEAR_DAY_NULL;
    }

    public int getFdClDayTodo() {
        Object day = (Object) getDataMap().get("fdClDayTodo");
        if (day != null && StringUtil.isNotNull(day.toString())) {
            return Integer.parseInt(day.toString());
        }
        return CLEAR_DAY_NULL;
    }

    public int getFdClDayViewed() {
        Object day = (Object) getDataMap().get("fdClDayViewed");
        if (day != null && StringUtil.isNotNull(day.toString())) {
            return Integer.parseInt(day.toString());
        }
        return CLEAR_DAY_NULL;
    }

    public int getFdClDayDone() {
        Object day = (Object) getDataMap().get("fdClDayDone");
        if (day != null && StringUtil.isNotNull(day.toString())) {
            return Integer.parseInt(day.toString());
        }
        return CLEAR_DAY_NULL;
    }

    public int getFdClDaySystem() {
        Object day = (Object) getDataMap().get("fdClDaySystem");
        if (day != null && StringUtil.isNotNull(day.toString())) {
            return Integer.parseInt(day.toString());
        }
        return CLEAR_DAY_NULL;
    }
    
    /**
     * Reads the key fdClDaySystemDone, even though the method name drops the Fd prefix.
     */
    public int getClDaySystemDone() {
        Object day = (Object) getDataMap().get("fdClDaySystemDone");
        if (day != null && StringUtil.isNotNull(day.toString())) {
            return Integer.parseInt(day.toString());
        }
        return CLEAR_DAY_NULL;
    }

    public int getFdClDayPerson() {
        Object day = (Object) getDataMap().get("fdClDayPerson");
        if (day != null && StringUtil.isNotNull(day.toString())) {
            return Integer.parseInt(day.toString());
        }
        return CLEAR_DAY_NULL;
    }

    /**
     * Only null falls back to CLEAR_DAY (30); any stored value, blank included, goes straight to
     * Integer.parseInt. The fdClDay* getters differ here, because they also treat blank as
     * missing.
     */
    public int getDay() {
        Object day = (Object) getDataMap().get("clearDay");
        if (day != null) {
            return Integer.parseInt(day.toString());
        }
        return CLEAR_DAY;
    }

    /**
     * A missing clearType gives 1; a present value is parsed as an int.
     */
    public int getType() {
        Object type = (Object) getDataMap().get("clearType");
        if (type != null) {
            return Integer.parseInt(type.toString());
        } else {
            return 1;
        }
    }

    /**
     * Returns the stored value cast to String, or null when the key is absent.
     */
    public String getFdDisplayAppName() {

        Object tmpStr = (Object) getDataMap().get("fdDisplayAppName");
        if (tmpStr != null) {
            return (String) tmpStr;
        } else {
            return null;
        }
    }

    public String getFdDisplayAppNameHome() {
        Object tmpStr = (Object) getDataMap().get("fdDisplayAppNameHome");
        if (tmpStr != null) {
            return (String) tmpStr;
        } else {
            return null;
        }
    }

    /**
     * 各类型配置信息集合
     */
    public String getFdConfigCateInfo() {
        Object tmpStr = (Object) getDataMap().get("fdConfigCateInfo");
        if (tmpStr != null) {
            return (String) tmpStr;
        } else {
            return null;
        }
    }

    
    public String getEmergencyDefaultNotifyType() {
    	String str = super.getValue("emergencyDefaultNotifyType");
    	if (StringUtil.isNull(str))
    		str = "todo";
    	return str;
	}

	public void setEmergencyDefaultNotifyType(String emergencyDefaultNotifyType) {
		super.setValue("emergencyDefaultNotifyType", emergencyDefaultNotifyType);
	}

	public String getUrgencyDefaultNotifyType() {
    	String str = super.getValue("urgencyDefaultNotifyType");
    	if (StringUtil.isNull(str))
    		str = "todo";
    	return str;
	}

	public void setUrgencyDefaultNotifyType(String urgencyDefaultNotifyType) {
		super.setValue("urgencyDefaultNotifyType", urgencyDefaultNotifyType);
	}

	
	public String getGeneralDefaultNotifyType() {
    	String str = super.getValue("generalDefaultNotifyType");
    	if (StringUtil.isNull(str))
    		str = "todo";
    	return str;
	}

	public void setGeneralDefaultNotifyType(String generalDefaultNotifyType) {
		super.setValue("generalDefaultNotifyType", generalDefaultNotifyType);
	}


	public void setNotifyErrorNotifyType(String notifyErrorNotifyType) {
		super.setValue("notifyErrorNotifyType", notifyErrorNotifyType);
	}
		
	public String getNotifyErrorNotifyType() {
    	String str = super.getValue("notifyErrorNotifyType");
    	if (StringUtil.isNull(str))
    		str = "todo";
    	return str;
	}

	/**
	 * Has no default and returns whatever is stored, possibly null.
	 */
	public String getNotifyCrashTargetIds() {
		return super.getValue("notifyCrashTargetIds");
	}

	public void setNotifyCrashTargetIds(String notifyCrashTargets) {
		super.setValue("notifyCrashTargetIds", notifyCrashTargets);
	}
	
	public String getNotifyCrashTargetNames() {
		return super.getValue("notifyCrashTargetNames");
	}

	public void setNotifyCrashTargetNames(String notifyCrashTargetNames) {
		super.setValue("notifyCrashTargetNames", notifyCrashTargetNames);
	}
	
	/**
	 * Stored under notifyNotifyCrashLastTime, which getNotifyNotifyCrashTime reads back as the
	 * same unparsed string.
	 */
	public void setNotifyNotifyCrashTime(String time) {
		super.setValue("notifyNotifyCrashLastTime", time);
	}
	
	public String getNotifyNotifyCrashTime() {
		return super.getValue("notifyNotifyCrashLastTime");
	}

	public final static int NOTIFY_QUEUE_THREAD_SIZE = 30;
	
	/**
	 * Returns the stored text when it is non-empty, otherwise NOTIFY_QUEUE_THREAD_SIZE as text,
	 * "30". The stored text is not checked to be numeric here.
	 */
	public String getNotifyQueueThreadPoolSize() {
    	String notifyQueueThreadPoolSize = super.getValue("notifyQueueThreadPoolSize");
    	if (StringUtil.isNotNull(notifyQueueThreadPoolSize)) 
    		return notifyQueueThreadPoolSize;
    	return String.valueOf(NOTIFY_QUEUE_THREAD_SIZE);
	}

	public final static int NOTIFY_EXTEND_QUEUE_THREAD_SIZE = 30;
	
	/**
	 * Follows the rule of getNotifyQueueThreadPoolSize with its own key, falling back to
	 * NOTIFY_EXTEND_QUEUE_THREAD_SIZE.
	 */
	public String getNotifyExtendQueueThreadPoolSize() {
    	String notifyExtendQueueThreadPoolSize = super.getValue("notifyExtendQueueThreadPoolSize");
    	if (StringUtil.isNotNull(notifyExtendQueueThreadPoolSize)) 
    		return notifyExtendQueueThreadPoolSize;
    	return String.valueOf(NOTIFY_EXTEND_QUEUE_THREAD_SIZE);
	}
	
	/**
	 * Returns 0 unless RedisConfig.ENABLED is true and notifyAutoRefreshTime holds a non-empty
	 * value, which is then parsed with Integer.parseInt. With Redis off, any stored value is
	 * ignored.
	 */
	public int getNotifyAutoRefreshTime() {
	    if(RedisConfig.ENABLED) {
	        String notifyAutoRefreshTime = super.getValue("notifyAutoRefreshTime");
	        if (StringUtil.isNotNull(notifyAutoRefreshTime)) 
	            return Integer.parseInt(notifyAutoRefreshTime);
	    }
		return 0;
	}

    /**
     * 注册服务清除log 日数 如果返回null表示没有配置
     */
    public Integer getClDayWebService() {
        // Unlike the int getters, a present value goes through StringUtil.getIntFromString with 0
        // as the fallback it is given. So null stays reserved for unset, and any stored value
        // yields a number.
        Object day = (Object) getDataMap().get("fdClDayWebService");
        if (day != null) {
            return StringUtil.getIntFromString(day.toString(), 0);
        }

        return null;
    }

    /**
     * 队列错误清除log 日数 如果返回null表示没有配置
     */
    public Integer getClDayQueueError() {
        Object day = (Object) getDataMap().get("fdClDayQueueError");
        if (day != null) {
            return StringUtil.getIntFromString(day.toString(), 0);
        }

        return null;
    }
    
	/**
	 * Description text, looked up in the sys-notify resource bundle on each call.
	 */
	public String getModelDesc() {
        return ResourceUtil
                .getString("sys-notify:sysNotifyTodo.param.config");
    }
}
