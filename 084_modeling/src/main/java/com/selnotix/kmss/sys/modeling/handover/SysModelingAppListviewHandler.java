/*
 * Finds and describes list views that name the handover user in a configurable property. search
 * queries the list views of the context's module whose fdAttribute association contains the
 * handover org and whose fdPcAndMobile flag is false. It then adds one handover record per hit,
 * with a URL from getCateTemplateUrl and a description from getDesc. getTemplateHierarchy and
 * getCateTemplateUrl resolve through the view's app model and return an empty string when the type
 * or the model does not match.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.util.ModelUtil;

import java.util.List;

public class SysModelingAppListviewHandler
		extends SysModelingCateTempHandler {

	public SysModelingAppListviewHandler(String fdAttribute) {
		super(fdAttribute);
	}

	public void search(HandoverSearchContext searchContext) throws Exception {
		String moduleName = searchContext.getModule();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(moduleName);
		String tableName = ModelUtil.getModelTableName(moduleName);
		String property = getFdAttribute();
		HQLInfo hql = new HQLInfo();
		hql.setModelName(moduleName);
		// The property doubles as the join alias, so with property "authReaders" and table name T
		// this reads " inner join T.authReaders authReaders", which the where block then filters.
		hql.setJoinBlock(
				" inner join " + tableName + "." + property + " " + property);
		hql.setWhereBlock(property
				+ ".fdId = :userId and " + tableName + ".fdPcAndMobile=:fdPcAndMobile");
		hql.setParameter("userId", searchContext.getHandoverOrg().getFdId());
		// Binding Boolean.FALSE leaves out list views whose fdPcAndMobile is true or null.
		hql.setParameter("fdPcAndMobile", Boolean.FALSE);
		List<?> list = null;
		list = getBaseDao().findList(hql);
		if (list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			IBaseModel model = (IBaseModel) list.get(i);
			// Record ids join four parts with ";;": module, item, model name and the list view's
			// fdId, for example "m;;authReaders;;M;;abc".
			String prefixId = searchContext.getModule() + ";;"
					+ searchContext.getItem() + ";;" + dictModel.getModelName()
					+ ";;" + model.getFdId();
			searchContext.addHandoverRecord(prefixId,
					getCateTemplateUrl(dictModel, model),
					new String[] { getDesc(dictModel, property, model,
							searchContext.getItemMessageKey()) });
		}
    }

	@Override
	public String getTemplateHierarchy(IBaseModel mainModel,
			SysDictModel dicModel) {
		String templateHierarchy = "";
		if (mainModel instanceof ModelingAppListview) {
			ModelingAppListview appListview = (ModelingAppListview) mainModel;
			ModelingAppModel appModel = appListview.getFdModel();
			if (appModel != null) {
				templateHierarchy = appModel.getFdName();
				if(appModel.getFdApplication()!=null) {
					templateHierarchy = appModel.getFdApplication().getFdAppName() + "："+templateHierarchy;
				}
			}
		}
		return templateHierarchy;
	}
	
	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
			throws Exception {
		if (baseModel instanceof ModelingAppListview) {
			ModelingAppListview appListview = (ModelingAppListview) baseModel;
			ModelingAppModel appModel = appListview.getFdModel();
			if (appModel != null) {
				return "/sys/modeling/base/modelingAppModel.do?method=frame&fdId="
						+ appModel.getFdId() + "#j_path=%2Flistview_main";
			}
		}
		return "";
	}
}
