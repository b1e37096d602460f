/*
 * Holds the collaboration module's settings as string key/value pairs, read and written through
 * BaseAppConfig's getValue and setValue. A few getters return a built-in fallback when nothing is
 * stored. The constructor seeds the edit flag. One method builds a semicolon-joined list of
 * default notification types from the notify plugin extensions.
 */
package com.selnotix.kmss.km.collaborate.model;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

/**
 * 协同设置表单
 */
public class KmCollaborateConfig extends BaseAppConfig {

	/**
	 * The default "1" is written only when getFdIsEdit returns a null or empty value right after
	 * super(). An existing value such as "0" is left alone.
	 */
	public KmCollaborateConfig() throws Exception {
		super();
		// 设置fdIsEdit默认值为1
		if (StringUtil.isNull(this.getFdIsEdit())) {
			setValue("fdIsEdit", "1");
		}		
	}

	@Override
	public String getJSPUrl() {
		return "/km/collaborate/km_collaborate_config/kmCollaborateConfig_edit.jsp";
	}

	/**
	 * 默认通知方式
	 *
	 * @return
	 */
	public String getDefaultNotifyType() {
		return this.getValue("defaultNotifyType");
	}

	/**
	 * 默认通知方式
	 *
	 * @param notifyType
	 */
	public void setDefaultNotifyType(String notifyType) {
		this.setValue("defaultNotifyType", notifyType);
	}

	/**
	 * 默认允许转发回复
	 *
	 * @return
	 */
	public String getDefaultReply() {
		return this.getValue("defaultReply");
	}

	/**
	 * 默认允许转发回复
	 *
	 * @param isReply
	 */
	public void setDefaultReply(String isReply) {
		this.setValue("defaultReply", isReply);
	}

	/**
	 * 默认下载天数
	 *
	 * @return
	 */
	public String getDefaultDays() {
		// Falls back to "2" when no value is stored. The fallback is only returned; it is not
		// written back into the settings.
		String days = this.getValue("defaultDays");
		if (StringUtil.isNotNull(days)) {
			return days;
		} else {
			return "2";
		}
	}

	/**
	 * 默认下载天数
	 *
	 * @param days
	 */
	public void setDefaultDays(String days) {
		this.setValue("defaultDays", days);
	}
	
	/**
	 * 默认评论数量
	 *
	 * @return
	 */
	public String getDefaultComNums() {
		// Falls back to "200" when unset. As with getDefaultDays, nothing is stored by this call.
		String defaultComNums = this.getValue("defaultComNums");
		if (StringUtil.isNotNull(defaultComNums)) {
			return defaultComNums;
		} else {
			return "200";
		}
	}

	/**
	 * 默认评论数量
	 *
	 * @param defaultComNums
	 */
	public void setDefaultComNums(String defaultComNums) {
		this.setValue("defaultComNums", defaultComNums);
	}
	

	/**
	 * 是否启动编辑
	 *
	 * @return
	 */
	public String getFdIsEdit() {
		return this.getValue("fdIsEdit");
	}

	/**
	 * 是否启动编辑
	 *
	 * @param fdIsEdit
	 */
	public void setFdIsEdit(String fdIsEdit) {
		this.setValue("fdIsEdit", fdIsEdit);
	}
	
	/**
	 * 获取系统配置的默认通知方式
	 * @return
	 */
	public String getSysAdmindoDefaultNotifyType(){
		// Walks the notifyType extensions of the "com.selnotix.kmss.sys.notify" point. Each one
		// whose isDefault parameter is true adds its key plus ";". For example, defaults with keys
		// a and b give "a;b;", with a trailing separator. If no extension is marked as default,
		// the result is "".
		IExtension[] exts = Plugin
		.getExtensions("com.selnotix.kmss.sys.notify", "*",
				"notifyType");
		StringBuffer values=new StringBuffer();
		for (IExtension ext : exts) {
			Boolean isDefault=(Boolean)Plugin.getParamValue(ext, "isDefault");
			if(isDefault){
				String parm1=(String)Plugin.getParamValue(ext, "key");
				values.append(parm1).append(";");
			}
		}
		return values.toString();
	}
}
