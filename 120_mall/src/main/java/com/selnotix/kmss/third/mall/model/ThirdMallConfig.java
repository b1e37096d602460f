/*
 * Reads and writes the "mallEnable" application setting through BaseAppConfig's getValue and
 * setValue, with "1" and "0" as the flag values.
 */
package com.selnotix.kmss.third.mall.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 商城配置信息
 */
public class ThirdMallConfig extends BaseAppConfig {

	public static String MALL_FLAG_TRUE = "1";
	public static String MALL_FLAG_FLASE = "0";

	public String mallEnable = "0";

	public String getDefaultMallEnable() {
		return super.getValue("mallEnable");
	}

	/**
	 * Falls back to "0" when StringUtil.isNull holds for the stored value, whereas
	 * getDefaultMallEnable returns the stored value as is.
	 */
	public String getMallEnable() {
		String mallEnable = super.getValue("mallEnable");
		if (StringUtil.isNull(mallEnable)) {
			mallEnable = "0";
		}
		return mallEnable;
	}

	/**
	 * Updates both the public field and the stored setting under the same key.
	 */
	public void setMallEnable(String mallEnable) {
		this.mallEnable = mallEnable;
		super.setValue("mallEnable", mallEnable);
	}

	public ThirdMallConfig() throws Exception {
		String mallEnable = super.getValue("mallEnable");
		if (StringUtil.isNull(mallEnable)) {
			mallEnable = "0";
		}
	}

	@Override
	public String getJSPUrl() {
		return "/third/mall/ThirdMallConfig_edit.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("third-mall:module.third.mall");
	}
}
