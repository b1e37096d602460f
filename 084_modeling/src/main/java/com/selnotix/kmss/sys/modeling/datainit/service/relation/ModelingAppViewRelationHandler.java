/*
 * Finds view tabs ("查看视图业务标签") that link a view of one form or application to a different one. A
 * single HQL query joins each ModelingAppViewtab to its owning view, that view's form, and, for
 * applications, both application rows. The forward direction matches tabs owned by the given id
 * that target elsewhere. The inverse direction matches tabs owned elsewhere that target the given
 * id. Each match becomes a record with the owning view's edit URL and a depend target, and errors
 * are logged with the partial set returned.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewtabService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 	 查看视图模块 关联判断
 */
public class ModelingAppViewRelationHandler implements IModelingRelationHandler {

	private static Logger logger = LoggerFactory.getLogger(ModelingAppViewRelationHandler.class);

	private IModelingAppViewtabService modelingAppViewtabService;

	public void setModelingAppViewtabService(IModelingAppViewtabService modelingAppViewtabService) {
		this.modelingAppViewtabService = modelingAppViewtabService;
	}

	/**
     * 检查应用/表单的查看视图是否与其它应用/表单的功能有关联
     *
     * @param fdId
     * 			应用/表单ID
     * @param inverse
     * 			正向/反向(应用/表单)
     * @param type
     * 			app：按应用检查，其它值按表单检查
     * @return		可能有关联的实体
     */
	@Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		// Inside the app branch this is always "fdApplication.", so the join conditions compare
		// application ids instead of form ids.
		String appStr = "app".equals(type) ? "fdApplication." : "";
		Set<ModelingDependBo> bos = new HashSet<ModelingDependBo>();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			if ("app".equals(type)) {
				// modelingap3_ is the tab's own application and modelingap4_ is the application of
				// the form that owns the view.
				hqlInfo.setJoinBlock(" INNER JOIN ModelingAppView modelingap1_ ON modelingAppViewtab.fdMain.fdId = modelingap1_.fdId"
						+ " INNER JOIN ModelingAppModel modelingap2_ ON modelingap1_.fdModel.fdId = modelingap2_.fdId"
						+ " INNER JOIN ModelingApplication modelingap3_ ON modelingAppViewtab." + appStr +"fdId = modelingap3_.fdId "
						+ " INNER JOIN ModelingApplication modelingap4_ ON modelingap2_." + appStr +"fdId = modelingap4_.fdId ");
				// Forward example: for application "A", a tab on A's view whose application is "B"
				// matches, while a tab whose application is "A" does not. Inverse swaps both
				// operators.
				hqlInfo.setWhereBlock(" modelingap4_.fdId " + (inverse ? "<>" :"=") + ":fdId"
						+ " AND ( modelingap3_.fdId IS NOT NULL ) "
						+ " AND modelingap3_.fdId " + (inverse ? "=" :"<>") +" :fdId1");
			} else {
				hqlInfo.setJoinBlock(" INNER JOIN ModelingAppView modelingap1_ ON modelingAppViewtab.fdMain.fdId = modelingap1_.fdId"
							+" INNER JOIN ModelingAppModel modelingap2_ ON modelingap1_.fdModel.fdId = modelingap2_.fdId"
							+" INNER JOIN ModelingAppModel modelingap3_ ON modelingAppViewtab.fdModel.fdId = modelingap3_.fdId");
				// modelingap2_ is the form that owns the view and modelingap3_ is the tab's target
				// form. A forward check on "F1" finds F1 tabs that point to other forms.
				hqlInfo.setWhereBlock(" modelingap2_.fdId " + (inverse ? "<>" :"=") + ":fdId"
						+ " AND ( modelingap3_.fdId IS NOT NULL ) "
						+ " AND modelingap3_.fdId " + (inverse ? "=" :"<>") +" :fdId1");
			}
			hqlInfo.setParameter("fdId", fdId);
			hqlInfo.setParameter("fdId1", fdId);
			List<ModelingAppViewtab> list = modelingAppViewtabService.findList(hqlInfo);
			if (ArrayUtil.isEmpty(list)) {
				return bos;
			}
			for (ModelingAppViewtab viewtab : list) {
				// The forward target is the tab's own form. The inverse target is the form owning
				// the view, which is the other side.
				ModelingAppModel appModel = viewtab.getFdModel();
				if (inverse) {
					appModel = viewtab.getFdMain().getFdModel();
				}
				// The link always opens the owning view, whichever direction was checked.
				String url = "/sys/modeling/base/modelingAppView.do?method=edit&isInDialog=true&fdModelId="+viewtab.getFdMain().getFdModel().getFdId()+"&fdId="+viewtab.getFdMain().getFdId();
				ModelingDependBo bo = new ModelingDependBo(viewtab.getFdId(),
						viewtab.getFdName(), "查看视图业务标签", url);
				bo.addDependTarget(appModel, type);
				bos.add(bo);
			}
		} catch (Exception e) {
			logger.error("检查应用/表单的查看视图是否与其它应用/表单的功能有关联", e);
		}
		return bos;
	}
}
