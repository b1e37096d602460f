/*
 * Reads and writes switches for the form module as named values through BaseAppConfig's getValue
 * and setValue. Most getters fill in a default when the stored value is empty or not recognised.
 * getJSPUrl and getModelDesc give the settings page and its label.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysFormDefaultSwitch extends BaseAppConfig {
	public SysFormDefaultSwitch() throws Exception{}
	/**
	 * Returns value unless StringUtil.isNotNull rejects it, and defaultVal otherwise; for example,
	 * an unset defaultRelevanceDocStatus reads as "30".
	 */
	private String resoleValue(String value, String defaultVal) {
	    if (StringUtil.isNotNull(value)) {
        	return value;
        }
        return defaultVal;
    }

    //关联文档默认的查看状态
    public String getDefaultRelevanceDocStatus() {
    	String value = getValue("defaultRelevanceDocStatus");    	
        return resoleValue(value,"30");
    }
    //是否需要移动端样式
    public String getShowMobileStyle() {
    	String value = getValue("showMobileStyle");
    	 // Only the exact strings "true" and "false" pass; anything else, such as "TRUE", "yes" or
    	 // null, reads as "false".
    	 if("true".equals(value)||"false".equals(value)) {
         	return value;
         }
         return "false";
    }

    public void setShowMobileStyle(String showStyle) {
    	setValue("showMobileStyle", showStyle);
    }


    public void setDefaultRelevanceDocStatus(String defaultRelevanceDocStatus) {
    	setValue("defaultRelevanceDocStatus", defaultRelevanceDocStatus);
    }

    //表单数据是否以JSON格式保存(否则为XML)
    public String getIsFormDataPersistenceFormatJson() {
    	// Returned raw, with no default, so it can be null when the value has never been set.
    	return getValue("isFormDataPersistenceFormatJson");
    }

    //是否启用钉钉风格的表单
    public String getEnableDing() {
    	return resoleValue(getValue("enableDing"), "false");
    }

	public String getJSPUrl() {
		return "/sys/xform/base/sysFormDefaultSwitch.jsp";
	}

	public String getModelDesc() {
			// The label comes from the resource bundle, not from a literal.
			return ResourceUtil.getString("sys-xform-base:appConfig.SysFormDefaultSwitch");
	}
}
