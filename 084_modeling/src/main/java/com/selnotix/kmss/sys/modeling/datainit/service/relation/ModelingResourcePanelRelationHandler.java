/*
 * Finds resource panels that connect a form or application with a different one, and reports each
 * panel as a dependency record. checkRelated leaves all filtering to the query: it joins the
 * panel's main and target forms, plus their applications when type is "app", and compares both
 * sides with fdId so that only panels crossing the boundary come back. Each returned panel becomes
 * one record pointing at the form on the far side.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 应用/表单的资源面板是否与其它应用/表单的功能有关联处理
 */
@Slf4j
public class ModelingResourcePanelRelationHandler implements IModelingRelationHandler {

	private IModelingResourcePanelService modelingResourcePanelService;

	public void setModelingResourcePanelService(IModelingResourcePanelService modelingResourcePanelService) {
		this.modelingResourcePanelService = modelingResourcePanelService;
	}

	public IModelingResourcePanelService getService() {
		return modelingResourcePanelService;
	}

	/**
	 * Direct check: the main side equals fdId and the target side differs. Inverse check: the main
	 * side differs and the target side equals fdId, which gives panels elsewhere that point at
	 * this form or application. Exceptions are logged and the partial set is returned.
	 */
	@Override
	public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		String appStr = "app".equals(type) ? "fdApplication." : "";
		Set<ModelingDependBo> bos = new HashSet<>();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			if ("app".equals(type)) {
				hqlInfo.setJoinBlock(new StringBuilder()
						.append(" INNER JOIN ModelingAppModel modelingap1_ ON modelingResourcePanel.modelMain.fdId = modelingap1_.fdId")
						.append(" INNER JOIN ModelingAppModel modelingap2_ ON modelingResourcePanel.modelTarget.fdId = modelingap2_.fdId")
						.append(" INNER JOIN ModelingApplication modelingap3_ ON modelingap1_.").append(appStr)
						.append("fdId = modelingap3_.fdId ")
						.append(" INNER JOIN ModelingApplication modelingap4_ ON modelingap2_.").append(appStr)
						.append("fdId = modelingap4_.fdId ").toString());
				// The operators on the two sides are always opposite, so a panel whose main and
				// target lie in the same application never matches.
				hqlInfo.setWhereBlock(
						new StringBuilder(" modelingap3_.fdId ").append(inverse ? "<>" : "=").append(":fdId")
						.append(" AND ( modelingap4_.fdId IS NOT NULL ) ")
						.append(" AND modelingap4_.fdId ").append(inverse ? "=" : "<>")
						.append(" :fdId1").toString());
			} else {
				hqlInfo.setJoinBlock(new StringBuilder()
						.append(" INNER JOIN ModelingAppModel modelingap1_ ON modelingResourcePanel.modelMain.fdId = modelingap1_.fdId")
						.append(" INNER JOIN ModelingAppModel modelingap2_ ON modelingResourcePanel.modelTarget.fdId = modelingap2_.fdId ")
						.toString());
				hqlInfo.setWhereBlock(
						new StringBuilder(" modelingap1_.fdId ").append(inverse ? "<>" : "=").append(":fdId")
						.append(" AND ( modelingap2_.fdId IS NOT NULL ) ")
						.append(" AND modelingap2_.fdId ").append(inverse ? "=" : "<>")
						.append(" :fdId1 ").toString());
			}
			hqlInfo.setParameter("fdId", fdId);
			// The same id is bound twice because the where clause names both parameters.
			hqlInfo.setParameter("fdId1", fdId);
			List<ModelingResourcePanel> list = getService().findList(hqlInfo);
			if (ArrayUtil.isEmpty(list)) {
				return bos;
			}
			for (ModelingResourcePanel resourcePanel : list) {
				// The far side is the target form for a direct check and the main form for an
				// inverse check.
				ModelingAppModel appModel = resourcePanel.getModelTarget();
				if(inverse) {
					appModel = resourcePanel.getModelMain();
				}
				String url =  new StringBuilder()
						.append("/sys/modeling/base/resPanel.do?method=edit&isInDialog=true")
						.append("&fdId=").append(resourcePanel.getFdId()).toString();
				ModelingDependBo bo = new ModelingDependBo(resourcePanel.getFdId(), resourcePanel.getFdName(), "资源面板", url);
				bo.addDependTarget(appModel, type);
				bos.add(bo);
			}
		} catch (Exception e) {
			log.error("检查应用/表单的资源面板是否与其它应用/表单的功能有关联", e);
		}
		return bos;
	}
}
