/*
 * Serves a mobile tree picker for a modeling relation control: it lists child nodes, builds a
 * breadcrumb path, resolves selected ids into values and labels, searches by keyword and maps
 * model ids back to tree node ids. The methods that read labels rewrite the request parameters
 * (fdAppModelId, widgetId, and in most cases an empty parentId with isFilter false) and call
 * getRelationData4Tree. Its parallel "values" and "texts" lists serve as the id-to-label lookup in
 * getText, and its "page" holds candidate records. Tree nodes map to a model through getModelId,
 * and most listings drop entries that have no label.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.main.mobile.service.IModelingAppTreeMobileService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainTree;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainTreeService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ModelingAppTreeMobileServiceImp extends BaseServiceImp implements IModelingAppTreeMobileService {

	/**
	 * Both services start null and are fetched from Spring on the first getter call, then cached,
	 * so code in this class must use the getters rather than the fields.
	 */
	private ISysModelingRelationService sysModelingRelationService;

	private IModelingAppModelMainTreeService modelingAppModelMainTreeService;

	public ISysModelingRelationService getSysModelingRelationService() {
		if(sysModelingRelationService==null) {
			sysModelingRelationService = (ISysModelingRelationService) SpringBeanUtil.getBean("sysModelingRelationService");
		}
		return sysModelingRelationService;
	}

	public IModelingAppModelMainTreeService getModelingAppModelMainTreeService() {
		if(modelingAppModelMainTreeService==null){
			modelingAppModelMainTreeService = (IModelingAppModelMainTreeService) SpringBeanUtil.getBean("modelingAppModelMainTreeService");
		}
		return modelingAppModelMainTreeService;
	}

	@Override
	public List nodeList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		if(StringUtil.isNotNull(parentId)){
			return getNodesFromTree(requestInfo);
		}else{
			return getNodesFromModel(requestInfo);
		}
	}

	/**
	 * The relation query runs with an empty parentId and isFilter false and serves only as a label
	 * lookup. Which nodes appear is decided by getChildsByParentId on the real parentId.
	 */
	private List getNodesFromTree(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		String appModelId = requestInfo.getParameter("appModelId");
		String controlId = requestInfo.getParameter("controlId");
		String fdId = requestInfo.getParameter("fdId");
		Map<String,String[]> parameterMap = requestInfo.getParameterMap();
		parameterMap.put("fdAppModelId", new String[]{appModelId});
		parameterMap.put("widgetId",new String[]{controlId});
		parameterMap.put("parentId", new String[]{""});
		parameterMap.put("isFilter",new String[]{"false"});
		RequestContext newRequestContext = new RequestContext();
		newRequestContext.setParameterMap(parameterMap);
		Map<String, Object> data = getSysModelingRelationService().getRelationData4Tree(newRequestContext);
		List<ModelingAppModelMainTree> modelingAppModelMainTrees = getModelingAppModelMainTreeService().getChildsByParentId(parentId);
		return formatDataFormTree(modelingAppModelMainTrees,data,controlId,fdId);
	}

	/**
	 * Keeps only nodes bound to controlId and skips any node whose model id equals fdId. Each
	 * remaining node gets its tree node id as value and its model's label as text.
	 */
	private List<Map<String,Object>> formatDataFormTree(List<ModelingAppModelMainTree> modelingAppModelMainTrees, Map<String, Object> data,String controlId,String fdId) throws Exception {
		List<Map<String,Object>> rtnDatas = new ArrayList<>();
		for(ModelingAppModelMainTree modelingAppModelMainTree : modelingAppModelMainTrees){
			if (!modelingAppModelMainTree.getFdControlId().equals(controlId)) {
				continue;
			}
			Map<String,Object> rtnData = new HashMap<>();
			String modelId = getModelId(modelingAppModelMainTree);
			if(modelId.equals(fdId)){
				continue;
			}
			// Example of the CATEGORY rule: children [A], where A's model is fdId, give no
			// nodeType, since expanding the node would show nothing once fdId is skipped. Children
			// [A, B] give CATEGORY even if one of them is fdId.
			List<ModelingAppModelMainTree> childs = getModelingAppModelMainTreeService().getChildsByParentId(modelingAppModelMainTree.getFdId());
			if(childs!=null && childs.size()==1){
				String cModelId = getModelId(childs.get(0));
				if(!cModelId.equals(fdId)){
					rtnData.put("nodeType", "CATEGORY");
				}
			}else if(childs!=null && !childs.isEmpty()){
				rtnData.put("nodeType", "CATEGORY");
			}
			// A node whose model has no label in the relation data is dropped, even if it has
			// children.
			String text = getText(data,modelId);
			if(StringUtil.isNotNull(text)) {
				rtnData.put("value", modelingAppModelMainTree.getFdId());
				rtnData.put("text", text);
				rtnDatas.add(rtnData);
			}
		}
		return rtnDatas;
	}

	/**
	 * parentId is empty here because of the nodeList check, and isFilter is left as sent, so the
	 * page returned by the relation service decides which records form the top level.
	 */
	private List getNodesFromModel(RequestContext requestInfo) throws Exception {
		String appModelId = requestInfo.getParameter("appModelId");
		String controlId = requestInfo.getParameter("controlId");
		String fdId = requestInfo.getParameter("fdId");
		Map<String,String[]> parameterMap = requestInfo.getParameterMap();
		parameterMap.put("fdAppModelId", new String[]{appModelId});
		parameterMap.put("widgetId",new String[]{controlId});
		RequestContext newRequestContext = new RequestContext();
		newRequestContext.setParameterMap(parameterMap);
		Map<String, Object> data = getSysModelingRelationService().getRelationData4Tree(newRequestContext);
		Page page = (Page) data.get("page");
		return formatDataFormModel(page.getList(),data,controlId,fdId);
	}

	/**
	 * Each record other than fdId becomes a node. If the record has tree entries, its entry for
	 * controlId supplies the value (the tree node id) and the CATEGORY flag, by the same rule as
	 * formatDataFormTree. A record with tree entries but none for this control is skipped. A
	 * record with no tree entries uses its own id as value and is never a category. The label is
	 * always looked up by the record's id.
	 */
	private List<Map<String,Object>> formatDataFormModel(List models,Map<String, Object> data,String controlId,String fdId) throws Exception {
		List<Map<String,Object>> rtnDatas = new ArrayList<>();
		for(Object object : models){
			Map<String,Object> rtnData = new HashMap<>();
			ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) object;
			if(mainModel.getFdId().equals(fdId)){
				continue;
			}

			List<ModelingAppModelMainTree> appModelMainTrees = mainModel.getModelingAppModelMainTrees();
			if(appModelMainTrees!=null && !appModelMainTrees.isEmpty()){
			    ModelingAppModelMainTree appModelMainTree = getAppModelMainTreeByControlId(controlId,appModelMainTrees);
			    if(appModelMainTree==null) {
			    	continue;
			    }
			    String nodeId = appModelMainTree.getFdId();
			    List<ModelingAppModelMainTree> childs = getModelingAppModelMainTreeService().getChildsByParentId(nodeId);
			    if(childs!=null && childs.size()==1){
			    	String cModelId = getModelId(childs.get(0));
			    	if(!cModelId.equals(fdId)){
					    rtnData.put("nodeType", "CATEGORY");
				    }
			    }else if(childs!=null && !childs.isEmpty()){
			    	rtnData.put("nodeType", "CATEGORY");
			    }
				rtnData.put("value", nodeId);
			}else{
				rtnData.put("value", mainModel.getFdId());
			}
			String text = getText(data,mainModel.getFdId());
			if(StringUtil.isNotNull(text)) {
				rtnData.put("text", text);
				rtnDatas.add(rtnData);
			}
		}
		return rtnDatas;
	}

    /**
     * Returns the first entry in the list bound to controlId, or null if none is.
     */
    private ModelingAppModelMainTree getAppModelMainTreeByControlId(String controlId, List<ModelingAppModelMainTree> list) {
    	for(ModelingAppModelMainTree modelingAppModelMainTree : list){
    		if(modelingAppModelMainTree.getFdControlId().equals(controlId)){
    			return modelingAppModelMainTree;
		    }
	    }
	    return null;
    }

    /**
     * values and texts are parallel lists, so the label sits at the same index as the id: values
     * [m1, m2] with texts [A, B] gives B for m2. Both lists must be present. An id not found gives
     * null, and most callers then drop the entry.
     */
    private String getText(Map<String, Object> relationData,String targetVal){
		List values = (List) relationData.get("values");
		List texts = (List) relationData.get("texts");
		int index = values.indexOf(targetVal);
		if(index>-1){
			return texts.get(index).toString();
		}
		return null;
	}

    @Override
    public List pathList(RequestContext requestInfo) throws Exception {
        String parentId = requestInfo.getParameter("parentId");
        String appModelId = requestInfo.getParameter("appModelId");
        String controlId = requestInfo.getParameter("controlId");
        Map<String,String[]> parameterMap = requestInfo.getParameterMap();
        parameterMap.put("fdAppModelId", new String[]{appModelId});
        parameterMap.put("widgetId",new String[]{controlId});
        parameterMap.put("parentId", new String[]{""});
        parameterMap.put("isFilter",new String[]{"false"});
        RequestContext newRequestContext = new RequestContext();
        newRequestContext.setParameterMap(parameterMap);
        Map<String, Object> data = getSysModelingRelationService().getRelationData4Tree(newRequestContext);
        List<Map<String,Object>> rtnDatas = new ArrayList<>();
        ModelingAppModelMainTree parent = (ModelingAppModelMainTree) getModelingAppModelMainTreeService().findByPrimaryKey(parentId,ModelingAppModelMainTree.class,true);
        while (parent!=null){
	        // Same rule as getModelId: the full model if set, otherwise the simple model.
	        String modelId = null;
	        if(parent.getModelingAppModelMain()!=null) {
		        modelId = parent.getModelingAppModelMain().getFdId();
	        }else{
	        	modelId = parent.getModelingAppSimpleMain().getFdId();
	        }
			String text = getText(data,modelId);
			if(StringUtil.isNotNull(text)) {
				Map<String, Object> rtnData = new HashMap<>();
				rtnData.put("fdId", parent.getFdId());
				rtnData.put("label", text);
				rtnDatas.add(rtnData);
			}
	        parent = (ModelingAppModelMainTree) parent.getFdParent();
        }
		Collections.reverse(rtnDatas);
        return rtnDatas;
    }

	@Override
	public List dataList(RequestContext requestInfo) throws Exception {
		String curIds = requestInfo.getParameter("curIds");
		List<Map<String,Object>> rtnDatas = new ArrayList<>();
		if(StringUtil.isNotNull(curIds)) {
			String[] curIdArr = curIds.split(";");
			for(String curId : curIdArr){
				ModelingAppModelMainTree modelingAppModelMainTree = (ModelingAppModelMainTree) getModelingAppModelMainTreeService().findByPrimaryKey(curId,ModelingAppModelMainTree.class,true);
				Map<String,Object> rtnData = new HashMap<>();
				if(modelingAppModelMainTree!=null) {
					rtnData.put("nodeId", curId);
					String modeId = getModelId(modelingAppModelMainTree);
					rtnData.put("modelId", modeId);
					rtnData.put("hierarchyId", modelingAppModelMainTree.getFdHierarchyId());
					JSONObject valueJson = new JSONObject();
					valueJson.put(modelingAppModelMainTree.getFdHierarchyId(), modeId);
					rtnData.put("value", valueJson);
				}else{
					rtnData.put("nodeId", "");
					rtnData.put("modelId", curId);
					String hierarchyId = new StringBuilder("x").append(curId).append("x").toString();
					rtnData.put("hierarchyId", hierarchyId);
					JSONObject valueJson = new JSONObject();
					valueJson.put(hierarchyId, curId);
					rtnData.put("value", valueJson);
				}
				rtnDatas.add(rtnData);
			}
			return rtnDatas;
		}else{
			return rtnDatas;
		}

	}

	/**
	 * A node points at either a full model or a simple model. The full model wins when set;
	 * otherwise the simple model must be non-null.
	 */
	private String getModelId(ModelingAppModelMainTree mainTree) {
		if(mainTree.getModelingAppModelMain()!=null) {
			return mainTree.getModelingAppModelMain().getFdId();
		}
		return mainTree.getModelingAppSimpleMain().getFdId();
	}

	@Override
	public List detailList(RequestContext requestInfo) throws Exception {
		String curIds = requestInfo.getParameter("curIds");
		String appModelId = requestInfo.getParameter("appModelId");
		String controlId = requestInfo.getParameter("controlId");
		List<Map<String,Object>> rtnDatas = new ArrayList<>();
		if(StringUtil.isNotNull(curIds)) {
			Map<String,String[]> parameterMap = requestInfo.getParameterMap();
			parameterMap.put("fdAppModelId", new String[]{appModelId});
			parameterMap.put("widgetId",new String[]{controlId});
			parameterMap.put("parentId", new String[]{""});
			parameterMap.put("isFilter",new String[]{"false"});
			RequestContext newRequestContext = new RequestContext();
			newRequestContext.setParameterMap(parameterMap);
			Map<String, Object> data = getSysModelingRelationService().getRelationData4Tree(newRequestContext);
			String[] curIdArr = curIds.split(";");
			for(String curId : curIdArr){
				ModelingAppModelMainTree modelingAppModelMainTree = (ModelingAppModelMainTree) getModelingAppModelMainTreeService().findByPrimaryKey(curId,ModelingAppModelMainTree.class,true);
				Map<String,Object> rtnData = new HashMap<>();
				if(modelingAppModelMainTree!=null) {
					rtnData.put("fdId", curId);
					String modelId = getModelId(modelingAppModelMainTree);
					String text = getText(data,modelId);
					rtnData.put("label",text);
					if(modelingAppModelMainTree.getFdParent()!=null){
						rtnData.put("parentId",modelingAppModelMainTree.getFdParent().getFdId());
					}
				}else{
					rtnData.put("fdId",curId);
					String text = getText(data,curId);
					rtnData.put("label",text);
				}
				rtnDatas.add(rtnData);
			}
			return rtnDatas;
		}else{
			return rtnDatas;
		}
	}

	@Override
	public List searchList(RequestContext requestInfo) throws Exception {
		String keyword = requestInfo.getParameter("keyword");
		String appModelId = requestInfo.getParameter("appModelId");
		String controlId = requestInfo.getParameter("controlId");
		String fdId = requestInfo.getParameter("fdId");
		List<Map<String,Object>> rtnDatas = new ArrayList<>();
		if(StringUtil.isNull(keyword)){
			return rtnDatas;
		}
		Map<String,String[]> parameterMap = requestInfo.getParameterMap();
		parameterMap.put("fdAppModelId", new String[]{appModelId});
		parameterMap.put("widgetId",new String[]{controlId});
		parameterMap.put("parentId", new String[]{""});
		parameterMap.put("isFilter",new String[]{"false"});
		parameterMap.put("keyword", new String[]{keyword});
		RequestContext newRequestContext = new RequestContext();
		newRequestContext.setParameterMap(parameterMap);
		Map<String, Object> data = getSysModelingRelationService().getRelationData4Tree(newRequestContext);
		Page page = (Page) data.get("page");
		if(page!=null) {
			List models = page.getList();
			for (Object obj : models) {
				Map<String, Object> rtnData = new HashMap<>();
				ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) obj;
				if (mainModel.getFdId().equals(fdId)) {
					continue;
				}
				String text = getText(data, mainModel.getFdId());
				if (!StringUtil.isNull(text) && text.indexOf(keyword)>=0) {
					List<ModelingAppModelMainTree> appModelMainTrees = mainModel.getModelingAppModelMainTrees();
					if (appModelMainTrees != null && !appModelMainTrees.isEmpty()) {
						for (ModelingAppModelMainTree appModelMainTree : appModelMainTrees) {
							if (!appModelMainTree.getFdControlId().equals(controlId)) {
								continue;
							}
							rtnData.put("value", appModelMainTree.getFdId());
							rtnData.put("text", text);
							rtnData.put("isAutoFetch","0");
							rtnDatas.add(rtnData);
						}
					} else {
						rtnData.put("value", mainModel.getFdId());
						rtnData.put("text", text);
						rtnData.put("isAutoFetch","0");
						rtnDatas.add(rtnData);
					}
				}
			}
			return rtnDatas;
		}else{
			return rtnDatas;
		}
	}

	@Override
	public JSONObject replaceId(RequestContext requestInfo) throws Exception {
		JSONObject rtnData = new JSONObject();
		String modelId = requestInfo.getParameter("modelId");
		String appModelId = requestInfo.getParameter("appModelId");
		String controlId = requestInfo.getParameter("controlId");
		String curIds = requestInfo.getParameter("curIds");
		ISysModelingRelationService modelingRelationService = (ISysModelingRelationService) SpringBeanUtil.getBean("sysModelingRelationService");
		SysModelingRelation relation = modelingRelationService.getRelation(appModelId,controlId);
		ModelingAppModel modelPassive = relation.getModelPassive();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelPassive.getFdMainModelName());
		IModelingAppModelMainBaseService appMainBaseService = (IModelingAppModelMainBaseService)SpringBeanUtil.getBean(dictModel.getServiceBean());
		ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) appMainBaseService.findByPrimaryKey(modelId);
		List<ModelingAppModelMainTree> modelingAppModelMainTrees = mainModel.getModelingAppModelMainTrees();
		for(ModelingAppModelMainTree modelingAppModelMainTree : modelingAppModelMainTrees){
			if(modelingAppModelMainTree.getFdControlId().equals(controlId)){
				if(modelingAppModelMainTree.getFdParent()!=null) {
					String pModelId = getModelId((ModelingAppModelMainTree) modelingAppModelMainTree.getFdParent());
					if(curIds.indexOf(pModelId)>-1) {
						curIds = curIds.replace(pModelId,
								modelingAppModelMainTree.getFdParent().getFdId());
					}
				}
			}
		}
		rtnData.put("curIds", curIds);
		return rtnData;
	}
}
