/*
 * Builds one level at a time of a selection tree of low-code forms and their list views, returning
 * each node as a map with value, text, isExpanded and nodeType keys. When the type parameter is
 * "otherListview" the tree has three levels: applications, then forms of the chosen application,
 * then list views of the chosen form. Otherwise the tree has two levels: forms of the current
 * application, then their list views. The parentNodeId parameter selects the level, and
 * application nodes carry an "_app" suffix so that a later call can tell them apart from form ids.
 * The three services are injected through setters and must be set before getDataList runs.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Answers tree requests through IXMLDataBean; each getDataList call builds a new result list, so
 * no per-request state is kept on the bean.
 */
public class ModelingAppModelDataBean extends BaseServiceImp implements IXMLDataBean {
	
	// 建模应用表单 Service
	private IModelingAppModelService modelingAppModelService;
	
	// 建模应用列表视图 Service
	private IModelingAppListviewService modelingAppListviewService;
	
	// 建模应用 Service
	private IModelingApplicationService modelingApplicationService;
	
	/**
	 * Spring setter injection; getDataList calls this service for form lookups without checking it
	 * for null.
	 */
	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}
	
	public void setModelingAppListviewService(IModelingAppListviewService modelingAppListviewService) {
		this.modelingAppListviewService = modelingAppListviewService;
	}
	
	public void setModelingApplicationService(IModelingApplicationService modelingApplicationService) {
		this.modelingApplicationService = modelingApplicationService;
	}

	/**
	 * Example: type=otherListview with no parentNodeId gives application nodes; parentNodeId
	 * "a1_app" gives that level's forms; parentNodeId "f1" gives list views whose model id is f1.
	 * Without otherListview, an empty parentNodeId gives forms and any other value is treated as a
	 * form id.
	 */
	@Override
	public List getDataList(RequestContext requestContext) throws Exception {
		List<Object> rtnList = new ArrayList<Object>();
		String parentNodeId = requestContext.getParameter("parentNodeId");
		String fdAppId = requestContext.getParameter("fdAppId");
		String type = requestContext.getParameter("type");
		JSONArray appModels = new JSONArray();
		if("otherListview".equals(type)) {
			if(StringUtil.isNull(parentNodeId)){
				ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
				// The current application id and the editor authority constant are passed to the
				// utility, which returns the applications offered at the root of the
				// other-application tree.
				List<ModelingApplication> modelingAppliactions = appModelUtil.findOtherApplication(fdAppId, SysAuthConstant.AuthCheck.SYS_EDITOR);
				getAppliactionInfo(modelingAppliactions, rtnList);
			    
			}else {
				// The "_app" suffix is the one getAppliactionInfo appends, so only application
				// nodes reach the form lookup here and form ids fall through to the list view
				// query.
				if(parentNodeId.endsWith("_app")) {
					appModels = findOtherFormByAppId(requestContext);
					getFormInfo(appModels, rtnList);
				}else {
					List<ModelingAppListview> appListviews = findListViewByModelId(parentNodeId);
					getListViewInfo(appListviews, rtnList);
				}
			
			}
		}else {
			if(StringUtil.isNull(parentNodeId)){
				appModels = findFormByAppId(requestContext);
				getFormInfo(appModels, rtnList);
			}else {
				List<ModelingAppListview> appListviews = findListViewByModelId(parentNodeId);
				getListViewInfo(appListviews, rtnList);
			
			}
		}
		
		return rtnList;

	}
	
	/**
	 * Application nodes are marked not expanded so the tree asks for their children, and their
	 * value gets "_app" appended for the dispatch in getDataList. The list must be non-null, since
	 * it is iterated directly.
	 */
	private void getAppliactionInfo(List<ModelingApplication> modelingAppliactions, List<Object> rtnList) {
		Map<String, String> map = null;
        for(ModelingApplication modelingAppliaction : modelingAppliactions) {
        	map = new HashMap<String, String>();
        	map.put("value", modelingAppliaction.getFdId() + "_app");
			map.put("text", modelingAppliaction.getFdName());
			map.put("isExpanded", "false");
        	map.put("nodeType", "other");
			rtnList.add(map);
		}
	}
	
	/**
	 * optString returns an empty string for a missing id or name, so a malformed entry still
	 * yields a node. Null or empty arrays add nothing.
	 */
	private void getFormInfo(JSONArray appModels, List<Object> rtnList) {
		Map<String,String> map = null;
		if (!ArrayUtil.isEmpty(appModels)) {
			for (int i = 0; i < appModels.size(); i++) {
				map = new HashMap<String,String>();
				JSONObject formInfo = (JSONObject) appModels.get(i);
				map.put("value", formInfo.optString("id"));
				map.put("text", formInfo.optString("name"));
				map.put("isExpanded", "true");
				map.put("nodeType", "form");
				rtnList.add(map);
			}
		}
	}
	/**
	 * List view nodes are the deepest level in both trees and reuse the id and name of each
	 * entity.
	 */
	private void getListViewInfo(List<ModelingAppListview> appListviews, List<Object> rtnList) {
		Map<String,String> map = null;
		if (!ArrayUtil.isEmpty(appListviews)) {
			for (ModelingAppListview appListview : appListviews) {
				map = new HashMap<String,String>();
				map.put("value", appListview.getFdId());
				map.put("text", appListview.getFdName());
				map.put("isExpanded", "true");
				map.put("nodeType", "listview");
				rtnList.add(map);
			}
		}
	}
	
	/**
	 * The whole HTTP request is handed to the service, which decides from it which forms to
	 * return. getJSONArray throws if "formInfos" is missing or is not an array.
	 */
	private JSONArray findOtherFormByAppId(RequestContext requestContext) throws Exception {
		JSONObject formObjects = modelingAppModelService.findOtherFormByAppId(requestContext.getRequest());
		return formObjects.getJSONArray("formInfos");
	}
	
	private JSONArray findFormByAppId(RequestContext requestContext) throws Exception {
		JSONObject formObjects = modelingAppModelService.findFormByAppId(requestContext.getRequest());
		return formObjects.getJSONArray("formInfos");
	}
	
	/**
	 * parentNodeId is bound as a named parameter that matches the list view's form (fdModel) id.
	 */
	private List<ModelingAppListview> findListViewByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppListview.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return modelingAppListviewService.findList(hqlInfo);
	}
}
