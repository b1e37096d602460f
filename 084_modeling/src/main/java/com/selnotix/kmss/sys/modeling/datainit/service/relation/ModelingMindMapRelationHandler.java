/*
 * Finds mind maps that link a form or application to other forms or applications, and reports each
 * one as a dependency record. checkRelated first queries mind maps by their owning form, joined up
 * to that form's application when type is "app". It then parses each map's JSON config, loads
 * every form named in its "fdOtherNode" list through the app model service, and keeps those that
 * lie on the wanted side of the boundary. Both services are injected through the setters and must
 * be set before checkRelated runs.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingMindMapService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 应用/表单的思维导图是否与其它应用/表单的功能有关联处理
 */
@Slf4j
public class ModelingMindMapRelationHandler implements IModelingRelationHandler {

	private IModelingMindMapService modelingMindMapService;

	private IModelingAppModelService modelingAppModelService;

	public IModelingAppModelService getModelingAppModelService() {
		return modelingAppModelService;
	}

	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	public IModelingMindMapService getModelingMindMapService() {
		return modelingMindMapService;
	}

	public void setModelingMindMapService(IModelingMindMapService modelingMindMapService) {
		this.modelingMindMapService = modelingMindMapService;
	}

	/**
	 * With inverse false, the query picks maps owned by fdId and keeps targets outside it. With
	 * inverse true, it picks maps owned elsewhere and keeps targets inside fdId. Any exception is
	 * logged and the set built so far is returned.
	 */
	@Override
	public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		// Only the "app" join uses this prefix, so the form reaches the application table through
		// its fdApplication. Any other type value is handled as a form.
		String appStr = "app".equals(type) ? "fdApplication." : "";
		Set<ModelingDependBo> bos = new HashSet<>();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			if ("app".equals(type)) {
				hqlInfo.setJoinBlock(new StringBuilder()
						.append(" INNER JOIN ModelingAppModel modelingap1_ ON modelingMindMap.modelMain.fdId = modelingap1_.fdId")
						.append(" INNER JOIN ModelingApplication modelingap2_ ON modelingap1_.").append(appStr)
						.append("fdId = modelingap2_.fdId ").toString());
				// Filters on the owning application id: equal for the direct check, unequal for
				// the inverse check.
				hqlInfo.setWhereBlock(
						new StringBuilder(" modelingap2_.fdId ").append(inverse ? "<>" : "=").append(" :fdId").toString());
			} else {
				hqlInfo.setJoinBlock(new StringBuilder()
						.append(" INNER JOIN ModelingAppModel modelingap1_ ON modelingMindMap.modelMain.fdId = modelingap1_.fdId")
						.toString());
				hqlInfo.setWhereBlock(
						new StringBuilder(" modelingap1_.fdId ").append(inverse ? "<>" : "=").append(":fdId").toString());
			}
			hqlInfo.setParameter("fdId", fdId);
			List<ModelingMindMap> list = getModelingMindMapService().findList(hqlInfo);
			// When no maps match, an empty set is returned.
			if (ArrayUtil.isEmpty(list)) {
				return bos;
			}
			for (ModelingMindMap modelingMindMap : list) {
				String fdConfigStr = modelingMindMap.getFdConfig();
				if (StringUtil.isNotNull(fdConfigStr)) {
					JSONObject fdConfigJson = JSONObject.parseObject(fdConfigStr);
					JSONArray fdOtherNodeArray = fdConfigJson.getJSONArray("fdOtherNode");
					if (fdOtherNodeArray != null) {
						String url =  new StringBuilder()
								.append("/sys/modeling/base/mindMap.do?method=edit&isInDialog=true")
								.append("&fdId=").append(modelingMindMap.getFdId()).toString();
						// One record is made per mind map before its nodes are checked, so it
						// collects every matching target and is added to the set once for each
						// match.
						ModelingDependBo bo = new ModelingDependBo(modelingMindMap.getFdId(), modelingMindMap.getFdName(),
								"思维导图", url);
						for (int i = 0; i < fdOtherNodeArray.size(); i++) {
							JSONObject fdOtherNode = fdOtherNodeArray.getJSONObject(i);
							String fdTargetModelId = fdOtherNode.getString("fdTargetModelId");
							ModelingAppModel modelingAppModel = (ModelingAppModel) getModelingAppModelService()
									.findByPrimaryKey(fdTargetModelId, null, true);
							// A node naming a form that does not load is skipped.
							if (modelingAppModel != null) {
								boolean addflag = false;
								String typeFdId;
								// Example: type "app", fdId A1, inverse false. A node pointing to
								// form G in application A2 gives A2, which differs from A1, so G
								// is added. A node pointing to a form in A1 is skipped.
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
				}
			}
		} catch (Exception e) {
			log.error("检查应用/表单的思维导图是否与其它应用/表单的功能有关联", e);
		}
		return bos;
	}
}
