/*
 * Describes application navigation settings for handover: the label is the owning application's
 * name and the URL opens that application's index page with j_path=/menu in the fragment. A
 * non-ModelingAppNav object, or one without an application, yields empty strings.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;

public class SysModelingAppNavHandler extends SysModelingCateTempHandler {

	public SysModelingAppNavHandler(String fdAttribute) {
		super(fdAttribute);
	}

	@Override
	public String getTemplateHierarchy(IBaseModel mainModel,
			SysDictModel dicModel) {
		String templateHierarchy = "";
		if (mainModel instanceof ModelingAppNav) {
			ModelingAppNav appNav = (ModelingAppNav) mainModel;
			ModelingApplication application = appNav.getFdApplication();
			if (application != null) {
				// The label is the application's fdName alone, one level deep.
				templateHierarchy = application.getFdName();
			}
		}
		return templateHierarchy;
	}

	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
			throws Exception {
		if (baseModel instanceof ModelingAppNav) {
			ModelingAppNav appNav = (ModelingAppNav) baseModel;
			ModelingApplication application = appNav.getFdApplication();
			if (application != null) {
				// The application's fdId, not the navigation setting's, goes into the URL.
				return "/sys/modeling/base/modelingApplication.do?method=appIndex&fdId="
						+ application.getFdId() + "#j_path=%2Fmenu";
			}
		}
		return "";
	}
}
