/*
 * Application configuration whose properties are all strings kept in the key-value store of
 * BaseAppConfig rather than in fields. Each getter calls getValue and each setter calls setValue
 * with a key equal to the property name; for example, getYwork_baseUrl reads "ywork_baseUrl". The
 * settings cover service URLs, platform and version values, a log switch, message filter options
 * and several time values. getJSPUrl names the page used to edit them. Renaming a key string
 * changes where the value is stored, so a setting saved under the old key would no longer be
 * returned through that accessor.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 协同办公应用配置
 * 
 */
public class YworkMainConfig extends BaseAppConfig {

	/**
	 * Any exception from the BaseAppConfig constructor propagates to the caller unchanged.
	 */
	public YworkMainConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		// Fixed path of the edit page for these settings; it does not depend on any stored value.
		return "/third/ywork/yworkMainConfig_edit.jsp";
	}

	// 配置参数-回调地址
	public String getYwork_baseUrl() {
		return getValue("ywork_baseUrl");
	}

	public void setYwork_baseUrl(String ywork_baseUrl) {
		setValue("ywork_baseUrl", ywork_baseUrl);
	}

	// 融云发送回调地址
	public String getYwork_notifyUrl() {
		return getValue("ywork_notifyUrl");
	}

	public void setYwork_notifyUrl(String ywork_notifyUrl) {
		setValue("ywork_notifyUrl", ywork_notifyUrl);
	}

	// 平台描述
	public String getYwork_serviceDescription() {
		return getValue("ywork_serviceDescription");
	}

	public void setYwork_serviceDescription(String ywork_serviceDescription) {
		setValue("ywork_serviceDescription", ywork_serviceDescription);
	}

	// 是否验证
	public String getYwork_isAuth() {
		return getValue("ywork_isAuth");
	}

	public void setYwork_isAuth(String ywork_isAuth) {
		setValue("ywork_isAuth", ywork_isAuth);
	}

	// cookie过期时间
	public String getYwork_timeStamp() {
		// Returned as the raw stored string; nothing here parses it into a number or date, so
		// callers convert it themselves.
		return getValue("ywork_timeStamp");
	}

	public void setYwork_timeStamp(String ywork_timeStamp) {
		setValue("ywork_timeStamp", ywork_timeStamp);
	}

	// 从云工作台获取token（cloud_token）接口
	public String getYwork_tokenUrl() {
		return getValue("ywork_tokenUrl");
	}

	public void setYwork_tokenUrl(String ywork_tokenUrl) {
		setValue("ywork_tokenUrl", ywork_tokenUrl);
	}

	// 云应用后台地址
	public String getYwork_in_manageUrl() {
		return getValue("ywork_in_manageUrl");
	}

	public void setYwork_in_manageUrl(String ywork_in_manageUrl) {
		setValue("ywork_in_manageUrl", ywork_in_manageUrl);
	}

	// 打开KK
	public String getYwork_openAppUrl() {
		return getValue("ywork_openAppUrl");
	}

	public void setYwork_openAppUrl(String ywork_openAppUrl) {
		setValue("ywork_openAppUrl", ywork_openAppUrl);
	}

	private String ywork_synergy_time = null;
	private String ywork_share_time = null;
	private String ywork_read_time = null;
	private String ywork_comment_time = null;

	// 评论时间
	public String getYwork_comment_time() {
		// Like the other three time settings below, this is kept as a string under its own key,
		// and nothing here checks its format.
		return getValue("ywork_comment_time");
	}

	public void setYwork_comment_time(String ywork_comment_time) {
		setValue("ywork_comment_time", ywork_comment_time);
	}

	// 协同办公获取时间
	public String getYwork_synergy_time() {
		return getValue("ywork_synergy_time");
	}

	public void setYwork_synergy_time(String ywork_synergy_time) {
		setValue("ywork_synergy_time", ywork_synergy_time);
	}

	// 分享时间
	public String getYwork_share_time() {
		return getValue("ywork_share_time");
	}

	public void setYwork_share_time(String ywork_share_time) {
		setValue("ywork_share_time", ywork_share_time);
	}

	// 已阅时间
	public String getYwork_read_time() {
		return getValue("ywork_read_time");
	}

	public void setYwork_read_time(String ywork_read_time) {
		setValue("ywork_read_time", ywork_read_time);
	}

	/**
	 * Stored under "ywork_wsaccount"; no format check is applied when it is written.
	 */
	public String getYwork_wsaccount() {
		return getValue("ywork_wsaccount");
	}

	public void setYwork_wsaccount(String ywork_wsaccount) {
		setValue("ywork_wsaccount", ywork_wsaccount);
	}

	// 版本
	public String getYwork_version() {
		return getValue("ywork_version");
	}

	public void setYwork_version(String ywork_version) {
		setValue("ywork_version", ywork_version);
	}

	// 云应用-版本控制地址
	public String getYwork_yworkVersionUrl() {
		return getValue("ywork_yworkVersionUrl");
	}

	public void setYwork_yworkVersionUrl(String ywork_yworkVersionUrl) {
		setValue("ywork_yworkVersionUrl", ywork_yworkVersionUrl);
	}

	// 后台地址
	public String getYwork_admin() {
		return getValue("ywork_admin");
	}

	public void setYwork_admin(String ywork_admin) {
		setValue("ywork_admin", ywork_admin);
	}

	// API地址
	public String getYwork_api() {
		return getValue("ywork_api");
	}

	public void setYwork_api(String ywork_api) {
		setValue("ywork_api", ywork_api);
	}

	// 机器人发送消息给人-接口

	public String getYwork_robotmessage_send_url() {
		return getValue("ywork_robotmessage_send_url");
	}

	public void setYwork_robotmessage_send_url(String ywork_robotmessage_send_url) {
		setValue("ywork_robotmessage_send_url", ywork_robotmessage_send_url);
	}

	// 更新打开状态-接口
	public String getYwork_updateOpenState() {
		return getValue("ywork_updateOpenState");
	}

	public void setYwork_updateOpenState(String ywork_updateOpenState) {
		setValue("ywork_updateOpenState", ywork_updateOpenState);
	}

	/**
	 * Stored under "ywork_robot_toviewdetail_url", a key separate from the send URL above.
	 */
	public String getYwork_robot_toviewdetail_url() {
		return getValue("ywork_robot_toviewdetail_url");
	}

	public void setYwork_robot_toviewdetail_url(String ywork_robot_toviewdetail_url) {
		setValue("ywork_robot_toviewdetail_url", ywork_robot_toviewdetail_url);
	}

	// API地址
	public String getYwork_api_yf() {
		// The _yf variants are stored under their own keys, so setting ywork_api_yf leaves
		// ywork_api unchanged, and the reverse.
		return getValue("ywork_api_yf");
	}

	public void setYwork_api_yf(String ywork_api_yf) {
		setValue("ywork_api_yf", ywork_api_yf);
	}

	// 后台地址
	public String getYwork_admin_yf() {
		return getValue("ywork_admin_yf");
	}

	public void setYwork_admin_yf(String ywork_admin_yf) {
		setValue("ywork_admin_yf", ywork_admin_yf);
	}

	// 平台配置
	public String getYwork_platformType() {
		// Held as a string here, while YworkNotifyConfig keeps its platform type as an Integer, so
		// values passed between them need conversion.
		return getValue("ywork_platformType");
	}

	public void setYwork_platformType(String ywork_platformType) {
		setValue("ywork_platformType", ywork_platformType);
	}

	// 日志开关
	public String getYwork_log_isOpen() {
		// The switch is a string, not a boolean; its meaning depends on how callers compare it.
		return getValue("ywork_log_isOpen");
	}

	public void setYwork_log_isOpen(String ywork_log_isOpen) {
		setValue("ywork_log_isOpen", ywork_log_isOpen);
	}

	/**
	 * Like the validate URL below, this is read and written by key with no normalization of the
	 * URL text.
	 */
	public String getYwork_dockUrl() {
		return getValue("ywork_dockUrl");
	}

	public void setYwork_dockUrl(String ywork_dockUrl) {
		setValue("ywork_dockUrl", ywork_dockUrl);
	}

	public String getYwork_validateUrl() {
		return getValue("ywork_validateUrl");
	}

	public void setYwork_validateUrl(String ywork_validateUrl) {
		setValue("ywork_validateUrl", ywork_validateUrl);
	}

	/**
	 * 消息过滤地址
	 */
	public String getYwork_notify_filterUrl() {
		// Paired with the filter type below, but the two are independent keys, so either can be
		// set without the other.
		return getValue("ywork_notify_filterUrl");
	}

	/**
	 * 消息过滤地址
	 */
	public void setYwork_notify_filterUrl(String ywork_notify_filterUrl) {
		setValue("ywork_notify_filterUrl", ywork_notify_filterUrl);
	}

	/**
	 * 消息过滤类型
	 */
	public String getYwork_notify_filterType() {
		return getValue("ywork_notify_filterType");
	}

	/**
	 * 消息过滤类型
	 */
	public void setYwork_notify_filterType(String ywork_notify_filterType) {
		setValue("ywork_notify_filterType", ywork_notify_filterType);
	}
}
