/*
 * Describes mobile configurations for handover: the label is the owning application's name and the
 * URL opens that application's index page on its mobile tab. An object of another type, or one
 * without an application, gives an empty label and URL.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;

public class SysModelingAppMobileHandler extends SysModelingCateTempHandler {

	public SysModelingAppMobileHandler(String fdAttribute) {
		super(fdAttribute);
	}

	@Override
	public String getTemplateHierarchy(IBaseModel mainModel,
			SysDictModel dicModel) {
		String templateHierarchy = "";
		if (mainModel instanceof ModelingAppMobile) {
			ModelingAppMobile appNav = (ModelingAppMobile) mainModel;
			ModelingApplication application = appNav.getFdApplication();
			if (application != null) {
				// The label has one level only, the application's fdName, taken as is.
				templateHierarchy = application.getFdName();
			}
		}
		return templateHierarchy;
	}

	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
			throws Exception {
		if (baseModel instanceof ModelingAppMobile) {
			ModelingAppMobile appNav = (ModelingAppMobile) baseModel;
			ModelingApplication application = appNav.getFdApplication();
			if (application != null) {
				// %2F decodes to a slash, so the fragment is j_path=/mobile.
				return "/sys/modeling/base/modelingApplication.do?method=appIndex&fdId="
						+ application.getFdId() + "#j_path=%2Fmobile";
			}
		}
		return "";
	}


}
