/*
 * Defines the application config for the multi-document life cycle. It names the JSP page that
 * edits it and gives a localized description from the kms-common resource bundle.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

public class KmsMultidocLifeCycleConfig extends BaseAppConfig {

	public KmsMultidocLifeCycleConfig() throws Exception {
		super();
	}

	@Override
    public String getJSPUrl() {
		return "/kms/common/kms_common_multidoc_config/kmsCommonMultidocConfigEdit.jsp";
	}

	@Override
    public String getModelDesc() {
		return ResourceUtil.getString("kms-common:kmsCommon.multidocLifeCycleConfig");
	}
}
