/*
 * Describes business records of a modeling app for handover: the label is the owning app model's
 * name, prefixed with its application name and a full-width colon when set, and the URL opens that
 * model's frame page at j_path=/views_business. Anything not a ModelingBusinessAbstract, or with
 * no model, gives empty strings.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

public class SysModelingBusinessHandler extends SysModelingCateTempHandler {

	public SysModelingBusinessHandler(String fdAttribute) {
		super(fdAttribute);
	}

	@Override
	public String getTemplateHierarchy(IBaseModel mainModel,
			SysDictModel dicModel) {
		String templateHierarchy = "";
		if (mainModel instanceof ModelingBusinessAbstract) {
			ModelingBusinessAbstract business = (ModelingBusinessAbstract) mainModel;
			// The app model is taken from getModelMain.
			ModelingAppModel appModel = business.getModelMain();
			if (appModel != null) {
				templateHierarchy = appModel.getFdName();
				if (appModel.getFdApplication() != null) {
					templateHierarchy = appModel.getFdApplication()
							.getFdAppName() + "："+templateHierarchy;
				}
			}
		}
		return templateHierarchy;
	}

	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
			throws Exception {
		if (baseModel instanceof ModelingBusinessAbstract) {
			ModelingBusinessAbstract business = (ModelingBusinessAbstract) baseModel;
			ModelingAppModel appModel = business.getModelMain();
			// A null model gives "" from both methods.
			if (appModel != null) {
				return "/sys/modeling/base/modelingAppModel.do?method=frame&fdId="
						+ appModel.getFdId() + "#j_path=%2Fviews_business";
			}
		}
		return "";
	}
}
