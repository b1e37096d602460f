/*
 * Finds tree views that link a form or application to other forms or applications, and reports
 * each one as a dependency record. checkRelated queries tree views by their owning form, joined up
 * to that form's application when type is "app". It then parses each view's JSON config and passes
 * the root node's model id, plus each other node's target id and tree view model id, to
 * addDependTargetToBos. That helper loads the form, compares it with fdId, and attaches it to the
 * view's record when it lies on the wanted side. Both services must be injected before
 * checkRelated runs.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.sys.modeling.base.treeview.service.IModelingTreeViewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 应用/表单的树形视图是否与其它应用/表单的功能有关联处理
 */
@Slf4j
public class ModelingTreeviewRelationHandler implements IModelingRelationHandler {

	private IModelingTreeViewService modelingTreeViewService;

	private IModelingAppModelService modelingAppModelService;

	public IModelingTreeViewService getModelingTreeViewService() {
		return modelingTreeViewService;
	}

	public void setModelingTreeViewService(IModelingTreeViewService modelingTreeViewService) {
		this.modelingTreeViewService = modelingTreeViewService;
	}

	public IModelingAppModelService getModelingAppModelService() {
		return modelingAppModelService;
	}

	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	/**
	 * With inverse false, it selects views owned by fdId and keeps referenced forms outside it.
	 * With inverse true, it selects views owned elsewhere and keeps forms inside fdId. Exceptions
	 * are logged and the set built so far is returned.
	 */
	@Override
	public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		// Only the "app" join uses this prefix. Any other type value is treated as a form id.
		String appStr = "app".equals(type) ? "fdApplication." : "";
		Set<ModelingDependBo> bos = new HashSet<>();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			if ("app".equals(type)) {
				hqlInfo.setJoinBlock(new StringBuilder()
						.append(" INNER JOIN ModelingAppModel modelingap1_ ON modelingTreeView.modelMain.fdId = modelingap1_.fdId")
						.append(" INNER JOIN ModelingApplication modelingap2_ ON modelingap1_.").append(appStr)
						.append("fdId = modelingap2_.fdId ").toString());
				hqlInfo.setWhereBlock(
						new StringBuilder(" modelingap2_.fdId ").append(inverse ? "<>" : "=").append(" :fdId").toString());
			} else {
				hqlInfo.setJoinBlock(new StringBuilder()
						.append(" INNER JOIN ModelingAppModel modelingap1_ ON modelingTreeView.modelMain.fdId = modelingap1_.fdId")
						.toString());
				hqlInfo.setWhereBlock(
						new StringBuilder(" modelingap1_.fdId ").append(inverse ? "<>" : "=").append(":fdId").toString());
			}
			hqlInfo.setParameter("fdId", fdId);
			List<ModelingTreeView> list = getModelingTreeViewService().findList(hqlInfo);
			if (ArrayUtil.isEmpty(list)) {
				return bos;
			}
			for (ModelingTreeView modelingTreeView : list) {
				String fdConfigStr = modelingTreeView.getFdConfig();
				if (StringUtil.isNotNull(fdConfigStr)) {
					// The edit link carries both the owning form id and the view id.
					String url =new StringBuilder()
							.append("/sys/modeling/base/modelingTreeView.do?method=edit")
							.append("&fdModelId=").append(modelingTreeView.getModelMain().getFdId())
							.append("&fdId=").append(modelingTreeView.getFdId()).toString();
					// One record per tree view gathers targets from the root node and from all
					// other nodes. It reaches the set only when at least one id passes the
					// helper's check.
					ModelingDependBo bo = new ModelingDependBo(modelingTreeView.getFdId(), modelingTreeView.getFdName(),
							"树形视图", url);
					JSONObject fdConfigJson = JSONObject.parseObject(fdConfigStr);
					JSONObject fdRootNode = fdConfigJson.getJSONObject("fdRootNode");
					if(fdRootNode != null) {
						String fdRootViewModelId = fdRootNode.getString("fdRootViewModelId");
						addDependTargetToBos(fdId, inverse, type, bos, bo, fdRootViewModelId);
					}
					JSONArray fdOtherNodeArray = fdConfigJson.getJSONArray("fdOtherNode");
					if (fdOtherNodeArray != null) {
						for (int i = 0; i < fdOtherNodeArray.size(); i++) {
							JSONObject fdOtherNode = fdOtherNodeArray.getJSONObject(i);
							String fdTargetModelId = fdOtherNode.getString("fdTargetModelId");
							addDependTargetToBos(fdId, inverse, type, bos, bo, fdTargetModelId);
							// The tree view model id is optional, so it is checked only when
							// present.
							String fdTreeViewModelId = fdOtherNode.getString("fdTreeViewModelId");
							if(StringUtil.isNotNull(fdTreeViewModelId)){
								addDependTargetToBos(fdId, inverse, type, bos, bo, fdTreeViewModelId);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("检查应用/表单的树形视图是否与其它应用/表单的功能有关联", e);
		}
		return bos;
	}

	/**
	 * Loads the form by id and picks the id to compare: its application id for type "app",
	 * otherwise its own id. Example: fdId F1, type form, inverse true; a target F1 matches and is
	 * added, and any other form is skipped. A form that is not found is skipped, and a lookup
	 * exception propagates to checkRelated's catch.
	 */
	private void addDependTargetToBos(String fdId, boolean inverse, String type, Set<ModelingDependBo> bos,
			ModelingDependBo bo, String fdTargetModelId) throws Exception {
		ModelingAppModel modelingAppModel = (ModelingAppModel) getModelingAppModelService()
				.findByPrimaryKey(fdTargetModelId, null, true);
		if (modelingAppModel != null) {
			boolean addflag = false;
			String typeFdId;
			if("app".equals(type)) {
				typeFdId = modelingAppModel.getFdApplication().getFdId();
			}else {
				typeFdId = modelingAppModel.getFdId();
			}
			if(inverse) {
				addflag = fdId.equals(typeFdId);
			}else {
				addflag = !fdId.equals(typeFdId);
			}
			if(addflag) {
				bo.addDependTarget(modelingAppModel, type);
				bos.add(bo);
			}
		}
	}
}
