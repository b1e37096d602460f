/*
 * Describes application spaces for handover: getTemplateHierarchy returns the owning application's
 * name and getCateTemplateUrl points at that application's index page with the fragment
 * j_path=/menu. Objects that are not ModelingAppSpace, or spaces without an application, get an
 * empty string from both.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;

public class SysModelingAppSpaceHandler extends SysModelingCateTempHandler {

	public SysModelingAppSpaceHandler(String fdAttribute) {
		super(fdAttribute);
	}

	@Override
	public String getTemplateHierarchy(IBaseModel mainModel,
			SysDictModel dicModel) {
		String templateHierarchy = "";
		// The instanceof test keeps other model types from being cast and returns "" for them.
		if (mainModel instanceof ModelingAppSpace) {
			ModelingAppSpace appSpace = (ModelingAppSpace) mainModel;
			ModelingApplication application = appSpace.getFdApplication();
			if (application != null) {
				templateHierarchy = application.getFdName();
			}
		}
		return templateHierarchy;
	}

	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
			throws Exception {
		if (baseModel instanceof ModelingAppSpace) {
			ModelingAppSpace appSpace = (ModelingAppSpace) baseModel;
			ModelingApplication application = appSpace.getFdApplication();
			if (application != null) {
				// The application's fdId, not the space's, goes into the URL.
				return "/sys/modeling/base/modelingApplication.do?method=appIndex&fdId="
						+ application.getFdId() + "#j_path=%2Fmenu";
			}
		}
		return "";
	}

}
