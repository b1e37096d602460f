/*
 * Model of a custom notify title setting, keyed by a bundle reference fdBundle of the form
 * module:key. getFdKey and getFdMessage derive their values from fdBundle on each read and
 * overwrite the stored fields. The setters' values therefore show through only when fdBundle is
 * empty or names no known module. Titles for each language are kept together in fdLangTitles.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.notify.forms.SysNotifySelfTitleSettingForm;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysNotifySelfTitleSetting extends BaseCreateInfoModel {

	private static final long serialVersionUID = -7700379133893164165L;

	@Override
    public Class getFormClass() {
        return SysNotifySelfTitleSettingForm.class;
    }

	String fdKey = null;

	/**
	 * Takes the text after the first colon and appends ".subject", so "sys-notify:sysNotify.x"
	 * gives "sysNotify.x.subject". Without a colon, indexOf is -1 and the whole bundle is used, so
	 * "abc" gives "abc.subject". The result is also stored in fdKey.
	 */
	public String getFdKey() {
	    if(StringUtil.isNotNull(fdBundle)){
	    	fdKey = fdBundle.substring(fdBundle.indexOf(":") + 1, fdBundle.length()) + ".subject";
	    }
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/**
	 * Turns the part before the colon into a module path by replacing dashes with slashes, so
	 * "sys-notify" becomes "/sys/notify/", then looks it up in SysConfigs. If the module is found,
	 * its message key is resolved in the locale of Plugin.currentRequest(). Otherwise the stored
	 * fdMessage is returned.
	 */
	public String getFdMessage() {
		String moduleStr = null;
		if(StringUtil.isNotNull(fdBundle) && fdBundle.indexOf(":") >= 0 ){
			moduleStr = fdBundle.substring(0, fdBundle.indexOf(":"));
		}
		SysCfgModule module = null;
		if(StringUtil.isNotNull(moduleStr)){
			moduleStr ="/" + moduleStr.replace("-", "/") +"/";
			module = SysConfigs.getInstance().getModule(moduleStr);
		}
		if (module != null) {
			fdMessage = module.getMessageKey();
			if(module.getMessageKey() != null){
				fdMessage = ResourceUtil.getString(module.getMessageKey(),Plugin.currentRequest().getLocale());
			}
		}
		return fdMessage;
	}

	public void setFdMessage(String fdMessage) {
		this.fdMessage = fdMessage;
	}

	String fdMessage = null;

	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	public String getFdBundle() {
		return fdBundle;
	}

	public void setFdBundle(String fdBundle) {
		this.fdBundle = fdBundle;
	}

	String fdBundle = null;

	/**
	 * fdLangTitles 存储记录的多语言和多标题 存储格式为JSON ZH_CN:'xxx',US_EN:'xxx'
	 */
	String fdLangTitles = null;
	public String getFdLangTitles() {
		return fdLangTitles;
	}
	public void setFdLangTitles(String fdLangTitles) {
		this.fdLangTitles = fdLangTitles;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The local shadows the static field while it is filled. The static is assigned
			// through the class name only once all entries are in.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			toFormPropertyMap.put("docCreator.fdId",
					new ModelConvertor_Common("docCreatorId"));
			toFormPropertyMap.put("docCreator.fdName",
					new ModelConvertor_Common("docCreatorName"));
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			SysNotifySelfTitleSetting.toFormPropertyMap = toFormPropertyMap;


		}

		return toFormPropertyMap;
	}

}
