/*
 * Stores the asset module's settings as keyed values through BaseAppConfig, with the code rule
 * kept under the key codeRule.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class KmAssetConfig extends BaseAppConfig {

	/**
	 * 资产编号规则
	 */
	protected String codeRule;
	
	public KmAssetConfig() throws Exception {
		// A fresh config with no stored code rule gets the default value 1 written during
		// construction.
		if (StringUtil.isNull(getCodeRule())) {
			setValue("codeRule","1");
		}
	}

	public String getCodeRule() {
		return getValue("codeRule");
	}

	public void setCodeRule(String codeRule) {
		setValue("codeRule", codeRule);
	}

	@Override
	public String getJSPUrl() {
		return "/km/asset/km_asset_config/kmAssetConfig_edit.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("km-asset:table.kmAssetConfig");
	}
	
}
