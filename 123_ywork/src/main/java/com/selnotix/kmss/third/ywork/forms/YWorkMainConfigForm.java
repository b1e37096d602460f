/*
 * Carries the ywork integration settings as a form bean: every value is a String that starts as
 * null and is read and written only through its own getter and setter pair. No accessor checks,
 * trims or converts what it receives. URLs, flags such as ywork_isAuth and ywork_log_isOpen, the
 * time fields and the timestamp all go in and come out as raw text, so any caller must parse them.
 * Most field declarations sit after the accessors that use them, which Java allows because a
 * method may refer to a field declared later in the class.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.forms.BaseForm;

/* 协同服务必要参数配置 */
public class YWorkMainConfigForm extends BaseForm {

    /**
     * Keep this value fixed: Java serialization compares it, and changing it makes previously
     * serialized instances of this form fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 2847461068756719415L;
    // 管理系统地址
    private String ywork_admin = null;

    /**
     * Returns ywork_baseUrl exactly as last set, or null if no setter has run. The field itself is
     * declared near the bottom of the class.
     */
    public String getYwork_baseUrl() {
        return ywork_baseUrl;
    }

    public void setYwork_baseUrl(String ywork_baseUrl) {
        this.ywork_baseUrl = ywork_baseUrl;
    }

    public String getYwork_notifyUrl() {
        return ywork_notifyUrl;
    }

    public void setYwork_notifyUrl(String ywork_notifyUrl) {
        this.ywork_notifyUrl = ywork_notifyUrl;
    }

    public String getYwork_serviceDescription() {
        return ywork_serviceDescription;
    }

    public void setYwork_serviceDescription(String ywork_serviceDescription) {
        this.ywork_serviceDescription = ywork_serviceDescription;
    }

    /**
     * This flag is a String rather than a boolean, so any text, including null or an empty string,
     * is accepted and returned unchanged.
     */
    public String getYwork_isAuth() {
        return ywork_isAuth;
    }

    public void setYwork_isAuth(String ywork_isAuth) {
        this.ywork_isAuth = ywork_isAuth;
    }

    /**
     * No date or number format is imposed here; this returns whatever text the setter was last
     * given.
     */
    public String getYwork_timeStamp() {
        return ywork_timeStamp;
    }

    public void setYwork_timeStamp(String ywork_timeStamp) {
        this.ywork_timeStamp = ywork_timeStamp;
    }

    public String getYwork_tokenUrl() {
        return ywork_tokenUrl;
    }

    public void setYwork_tokenUrl(String ywork_tokenUrl) {
        this.ywork_tokenUrl = ywork_tokenUrl;
    }

    public String getYwork_openAppUrl() {
        return ywork_openAppUrl;
    }

    public void setYwork_openAppUrl(String ywork_openAppUrl) {
        this.ywork_openAppUrl = ywork_openAppUrl;
    }
	
	public String getYwork_in_manageUrl() {
		return ywork_in_manageUrl;
	}

	public void setYwork_in_manageUrl(String ywork_in_manageUrl) {
		this.ywork_in_manageUrl = ywork_in_manageUrl;
	}
	
	/**
	 * The three time fields below are plain text with no parsing or range check, so a value like
	 * "abc" is stored as readily as a number.
	 */
	private String ywork_synergy_time = null;
	
	private String ywork_share_time = null;

	private String ywork_read_time = null;
	
	/**
	 * Its accessors sit near the end of the class, next to those of ywork_notify_filterType.
	 */
	private String ywork_notify_filterUrl = null;
	

	public String getYwork_synergy_time() {
		return ywork_synergy_time;
	}

	public void setYwork_synergy_time(String ywork_synergy_time) {
		this.ywork_synergy_time = ywork_synergy_time;
	}

	public String getYwork_share_time() {
		return ywork_share_time;
	}

	public void setYwork_share_time(String ywork_share_time) {
		this.ywork_share_time = ywork_share_time;
	}

	public String getYwork_read_time() {
		return ywork_read_time;
	}

	public void setYwork_read_time(String ywork_read_time) {
		this.ywork_read_time = ywork_read_time;
	}

	/**
	 * Unlike most fields in this class, this one is declared next to its own accessors rather than
	 * below them.
	 */
	private String ywork_wsaccount = null;

	public String getYwork_wsaccount() {
		return ywork_wsaccount;
	}

	public void setYwork_wsaccount(String ywork_wsaccount) {
		this.ywork_wsaccount = ywork_wsaccount;
	}

    public String getYwork_version() {
        return ywork_version;
    }

    public void setYwork_version(String ywork_version) {
        this.ywork_version = ywork_version;
    }

    public String getYwork_yworkVersionUrl() {
        return ywork_yworkVersionUrl;
    }

    public void setYwork_yworkVersionUrl(String ywork_yworkVersionUrl) {
        this.ywork_yworkVersionUrl = ywork_yworkVersionUrl;
    }

    public String getYwork_admin() {
        return ywork_admin;
    }

    public void setYwork_admin(String ywork_admin) {
        this.ywork_admin = ywork_admin;
    }

    public String getYwork_api() {
        return ywork_api;
    }

    public void setYwork_api(String ywork_api) {
        this.ywork_api = ywork_api;
    }
	
	public String getYwork_robotmessage_send_url() {
		return ywork_robotmessage_send_url;
	}

	public void setYwork_robotmessage_send_url(String ywork_robotmessage_send_url) {
		this.ywork_robotmessage_send_url = ywork_robotmessage_send_url;
	}

	public String getYwork_updateOpenState() {
		return ywork_updateOpenState;
	}

	public void setYwork_updateOpenState(String ywork_updateOpenState) {
		this.ywork_updateOpenState = ywork_updateOpenState;
	}

	public String getYwork_robot_toviewdetail_url() {
		return ywork_robot_toviewdetail_url;
	}
	
	public void setYwork_robot_toviewdetail_url(String ywork_robot_toviewdetail_url) {
		this.ywork_robot_toviewdetail_url = ywork_robot_toviewdetail_url;
	}

    /**
     * ywork_api_yf and ywork_admin_yf are separate fields from ywork_api and ywork_admin; setting
     * one field of such a pair leaves the other as it was.
     */
    public String getYwork_api_yf() {
        return ywork_api_yf;
    }
    public void setYwork_api_yf(String ywork_api_yf) {
        this.ywork_api_yf = ywork_api_yf;
    }

    public String getYwork_admin_yf() {
        return ywork_admin_yf;
    }
    public void setYwork_admin_yf(String ywork_admin_yf) {
        this.ywork_admin_yf = ywork_admin_yf;
    }

    public String getYwork_platformType() {
        return ywork_platformType;
    }
    public void setYwork_platformType(String ywork_platformType) {
        this.ywork_platformType = ywork_platformType;
    }
    
    /**
     * Like ywork_isAuth, this switch is text, and the form does not decide which values mean on or
     * off.
     */
    public String getYwork_log_isOpen() {
		return ywork_log_isOpen;
	}

	public void setYwork_log_isOpen(String ywork_log_isOpen) {
		this.ywork_log_isOpen = ywork_log_isOpen;
	}

	public String getYwork_dockUrl() {
		return ywork_dockUrl;
	}

	public void setYwork_dockUrl(String ywork_dockUrl) {
		this.ywork_dockUrl = ywork_dockUrl;
	}

	public String getYwork_validateUrl() {
		return ywork_validateUrl;
	}

	public void setYwork_validateUrl(String ywork_validateUrl) {
		this.ywork_validateUrl = ywork_validateUrl;
	}

	// API系统的地址
	private String ywork_api = null;

    // 获取token的地址
    private String ywork_tokenUrl = null;

    // 应用市场打开地址
    private String ywork_openAppUrl = null;

    // 跳转协作组的地址
    private String ywork_in_manageUrl = null;

    // 通知内容的json解析的方法
    private String ywork_notifyUrl = null;

    // 应用的版本
    private String ywork_version = null;

    // 平台服务更新地址
    private String ywork_yworkVersionUrl = null;

    // 接口验证服务描述
    private String ywork_serviceDescription = null;

    // 当前应用是否已经开启
    private String ywork_isAuth = null;

    // 时间戳
    private String ywork_timeStamp = null;

    // 平台版本
    private String ywork_platformType = null;

    // 消息共享地址
    private String ywork_baseUrl = null;

    // 机器人消息发送地址
    private String ywork_robotmessage_send_url = null;

    // 机器人消息扫一扫更新为已关闭
    private String ywork_updateOpenState = null;

    // 查看机器人消息详情
    private String ywork_robot_toviewdetail_url = null;

    // ywork平台地址api地址
	private String ywork_api_yf = null;
	
	// ywork平台地址管理系统地址
	private String ywork_admin_yf = null;
	
	// restapi 日志开关
	private String ywork_log_isOpen = null;
	
	// 代理地址
	private String ywork_dockUrl = null;
	
	// 认证地址 
	private String ywork_validateUrl = null;

	// 通知过滤地址
	public String getYwork_notify_filterUrl() {
		return ywork_notify_filterUrl;
	}

	/**
	 * Stores the argument as given, null included, with no check against ywork_notify_filterType.
	 */
	public void setYwork_notify_filterUrl(String ywork_notify_filterUrl) {
		this.ywork_notify_filterUrl = ywork_notify_filterUrl;
	}
	
	public String getYwork_notify_filterType() {
		return ywork_notify_filterType;
	}

	/**
	 * ywork_notify_filterType is declared after these accessors, as the last field of the class.
	 */
	public void setYwork_notify_filterType(String ywork_notify_filterType) {
		this.ywork_notify_filterType = ywork_notify_filterType;
	}

	//通知过滤类型
	private String ywork_notify_filterType = null;
}
