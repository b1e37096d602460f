/*
 * Describes collection views for the handover screens: getTemplateHierarchy labels a view with its
 * owning app model's name, prefixed by the application name when one is set, and
 * getCateTemplateUrl links to that model's list view page. Both methods return an empty string
 * when the object is not a ModelingAppCollectionView or has no model.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;

public class SysModelingAppCollectionViewHandler extends
		SysModelingCateTempHandler {

	public SysModelingAppCollectionViewHandler(String fdAttribute) {
		super(fdAttribute);
	}

	@Override
	public String getTemplateHierarchy(IBaseModel mainModel,
			SysDictModel dicModel) {
		String templateHierarchy = "";
		if (mainModel instanceof ModelingAppCollectionView) {
			ModelingAppCollectionView appCollectionView = (ModelingAppCollectionView) mainModel;
			ModelingAppModel appModel = appCollectionView.getFdModel();
			if (appModel != null) {
				templateHierarchy = appModel.getFdName();
				if(appModel.getFdApplication()!=null) {
					// With application "Sales" and model "Orders" the label becomes
					// "Sales：Orders", joined by a full-width colon.
					templateHierarchy = appModel.getFdApplication().getFdAppName() + "："+templateHierarchy;
				}
			}
		}
		return templateHierarchy;
	}

	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
			throws Exception {
		if (baseModel instanceof ModelingAppCollectionView) {
			ModelingAppCollectionView appCollectionView = (ModelingAppCollectionView) baseModel;
			ModelingAppModel appModel = appCollectionView.getFdModel();
			if (appModel != null) {
				// %2F is an encoded slash, so the fragment reads j_path=/listview_main.
				return "/sys/modeling/base/modelingAppModel.do?method=frame&fdId="
						+ appModel.getFdId() + "#j_path=%2Flistview_main";
			}
		}
		return "";
	}

}
