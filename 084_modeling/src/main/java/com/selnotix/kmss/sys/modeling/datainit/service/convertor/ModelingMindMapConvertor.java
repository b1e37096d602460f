/*
 * Converts mind-map modeling records during copy and import or export. Records are found by
 * application or model id through HQL queries on the injected service. After JSON is read into the
 * form, reader org ids that no longer exist are dropped. Before the form becomes a model, the JSON
 * config is rewritten: model ids in each fdOtherNode entry and its fdPreNode entries are mapped
 * through the run's id-replacement map, and organization values in each fdWhereBlock that cannot
 * be found are blanked. Relation checks are passed to the injected relation handler.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingMindMapForm;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingMindMapService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.relation.ModelingMindMapRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingMindMapConvertor extends ModelingFormBaseConvertor{

	private static Logger logger = LoggerFactory.getLogger(ModelingMindMapConvertor.class);
	/**
	 * Set through the setter and returned by getService. The finders and the organization
	 * existence check both go through it, so it must be injected before any of them runs.
	 */
	private IModelingMindMapService modelingMindMapService;

	public void setModelingMindMapService(
			IModelingMindMapService modelingMindMapService) {
		this.modelingMindMapService = modelingMindMapService;
	}

	@Override
	public IModelingMindMapService getService() {
		return modelingMindMapService;
	}

    /**
     * Matches records whose owning model belongs to the given application. Any query failure is
     * logged and an empty list is returned, so a caller sees the same result for a failure and for
     * no matches.
     */
    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingMindMap.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Reader ids are filtered before super runs, so the base step only sees org ids that this
     * system's DAO still reports as existing.
     */
    @Override
	public void afterJSONToForm(ImportContext importContext,
			String oldFdId) throws Exception {
		ModelingMindMapForm form = (ModelingMindMapForm) importContext.getForm();
		String authSearchReaderIds = DatainitRelationUtil.filterNotExistOrg(form.getAuthSearchReaderIds(),getService().getBaseDao());
		form.setAuthSearchReaderIds(authSearchReaderIds);
		super.afterJSONToForm(importContext, oldFdId); 
	}

    /**
     * Same pattern as findByAppId, but it matches the model id directly, and failures are logged
     * with an empty message.
     */
    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingMindMap.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }

	/**
	 * Runs in this order: clear the config for strategy 4 across systems, otherwise remap ids when
	 * asked, and then call super in every case.
	 */
	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		ModelingMindMapForm form = (ModelingMindMapForm) importContext.getForm();
		// 需要替换ID时，将原来form中配置关联到的ID替换掉
		String oldConfig = form.getFdConfig();
		//策略为4且不是同一系统时，清空配置
		 if(importContext.getStrategy()==4){
			// With strategy 4 and a source from a different system, the config is set to null and
			// super still runs, so no id replacement takes place.
			Boolean sameSystem = importContext.getProcessRuntime().getSameSystem();
			if(!sameSystem) {
				form.setFdConfig(null); 
				super.beforeFormToModel(importContext);
				return;
			}
		 }
		 // The JSON is only parsed when the context asks for ids to be replaced. Otherwise the
		 // config string passes through unchanged.
		 if(importContext.isReplaceId()){
			 try {
					JSONObject newCfg = JSONObject.fromObject(oldConfig);
					// Changes newCfg in place, so the loop below works on the already remapped
					// nodes.
					replaceRelationId(newCfg,importContext.getProcessRuntime().getIdReplace(),form);
					if(newCfg.containsKey("fdOtherNode")){
						JSONArray fdOtherNode = newCfg.getJSONArray("fdOtherNode");
						for(int i=0;i<fdOtherNode.size();i++) {
							JSONObject otherNode = (JSONObject)fdOtherNode.get(i);
							if(otherNode.containsKey("fdWhereBlock")) {
								// Puts a fresh array holding the same, possibly blanked, items
								// back into the node. If the value is not a non-empty array, null
								// is stored instead.
								JSONArray tw = formatActionJsonArray(otherNode.get("fdWhereBlock"));
								otherNode.put("fdWhereBlock", tw);
							}
							newCfg.put("fdOtherNode", fdOtherNode);
						}
						// The config is only written back when fdOtherNode exists. Since
						// replaceRelationId also only acts in that case, a config without it keeps
						// its original string.
						form.setFdConfig(newCfg.toString());
					}
			 } catch (Exception e) {
				// Any parse or mapping error is swallowed and only logged at debug level. Because
				// setFdConfig is the last step, the form keeps its original config.
				if (logger.isDebugEnabled()) {
					logger.debug("大字段映射失败，error msg" + e.getMessage() + "\nSysModelingBehaviorForm.id="
									+ form.getFdId() + "\nerror Date:" + oldConfig);
				}
			 }
		 }
		super.beforeFormToModel(importContext); 
	}
	
		
	/* 替换大字段中的ID */
	private void replaceRelationId(JSONObject viewCfg, ValueSetMap<String,String> idReplace, ModelingMindMapForm treeViewForm) {
		// 下级查询
		if(!viewCfg.containsKey("fdOtherNode")) {
			return;
		}
		// For each entry, fdTargetModelId and every fdPreNode fdPreModelId are swapped for mapped
		// ids. For example, fdTargetModelId "a" with a mapping of "a" to "b" becomes "b". Entries
		// are cast to JSONObject.
		JSONArray fdOtherNode = viewCfg.getJSONArray("fdOtherNode");
		for(int i=0;i<fdOtherNode.size();i++) {
			JSONObject otherNode = (JSONObject)fdOtherNode.get(i);
			String fdTargetModelId = otherNode.optString("fdTargetModelId");
			changeTargetId(fdTargetModelId, idReplace, otherNode ,treeViewForm,"fdTargetModelId");
			if(otherNode.containsKey("fdPreNode")) {
				JSONArray preNodeArr = otherNode.getJSONArray("fdPreNode");
				for(Object preNode:preNodeArr) {
					String fdPreModelId = ((JSONObject)preNode).optString("fdPreModelId");
					changeTargetId(fdPreModelId, idReplace, (JSONObject)preNode,treeViewForm,"fdPreModelId");
				}
			} 
		} 
	}
	
	/**
	 * Writes the mapped value under key only when the id is non-empty and present in the map;
	 * otherwise the node is left as it is. The parameter named fdRootViewAppId holds whichever id
	 * key refers to.
	 */
	private void changeTargetId(String fdRootViewAppId,ValueSetMap<String,String> idReplace,JSONObject fdRootNode,ModelingMindMapForm mindMapForm,String key ) {
		if(StringUtil.isNotNull(fdRootViewAppId)&& idReplace.containsKey(fdRootViewAppId)){
			fdRootNode.put(key, idReplace.get(fdRootViewAppId));
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("【复制新版本】ModelingMindMap(").append(mindMapForm.getFdId()).append(")配置信息的\"").append(key).append("\"字段").append("把fdRootViewAppId从\"")
						.append(fdRootViewAppId).append("\"变更为\"").append(idReplace.get(fdRootViewAppId)).append("\"").toString());
			}
		}
	}

		/**
		 * Copies each item into a new array after jugdeItemAddressExist has possibly blanked it in
		 * place.
		 */
		private JSONArray formatActionJsonArray(Object orgStr) throws Exception {
			if(!(orgStr instanceof JSONArray)){
				return null;
			}
			JSONArray json = (JSONArray)orgStr;
			if(json.isEmpty()){
				return null;
			}
			JSONArray newJson = new JSONArray();
			for(Iterator it = json.iterator();it.hasNext();){
				JSONObject item = (JSONObject)it.next();
				// 在这里根据类型判断组织值是否在当前系统中存在
				jugdeItemAddressExist(item);
				newJson.add(item);
			}
			return newJson;
			
		}
		
		/**
		 * Blanks expression text and value only when all of these hold: name.type contains the
		 * organization model package, type.value equals "1", expression.value is present, and that
		 * id does not exist as an org element. Any missing key returns early and leaves the item
		 * untouched.
		 */
		private void jugdeItemAddressExist(JSONObject item) throws Exception {
			if (!item.containsKey("name")){
				return ;
			}
			JSONObject name = item.getJSONObject("name");
			if ( !name.containsKey("type") || !name.getString("type").contains("com.selnotix.kmss.sys.organization.model")){
				return ;
			}
			if(!item.containsKey("type")){
				return ;
			}
			JSONObject type = item.getJSONObject("type");
			if( !type.containsKey("value") || !"1".equals(type.getString("value"))){
				return ;
			}
			if(!item.containsKey("expression")){
				return ;
			}
			JSONObject expression = item.getJSONObject("expression");
			if (!expression.containsKey("value")){
				return ;
			}
			String value = expression.getString("value");
			// The existence check goes through the service's base DAO on the org element entity,
			// using the raw value as the id.
			boolean isExist = getService().getBaseDao().isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement", value);
			if(!isExist){
				if (logger.isDebugEnabled()) {
					logger.debug("捕捉到不存在的用户 置空处理 id=\t" + value);
					logger.debug(item.toString());
				}
				expression.put("text", "");
				expression.put("value", ""); 
				item.put("expression", expression);
			}
		}
		
	 /**
	  * Injected through the setter below. checkRelated passes all its arguments to it unchanged.
	  */
	 public ModelingMindMapRelationHandler relationHandler;
			 
	 public void setRelationHandler(ModelingMindMapRelationHandler relationHandler) {
			this.relationHandler = relationHandler;
	}
    
	@Override
	public Set<ModelingDependBo> checkRelated(String fdId,boolean inverse,String type) {
		return relationHandler.checkRelated(fdId,inverse,type);
	}	 
	 

	/**
	 * Both flags return true, so this convertor takes part in copy and in import or export.
	 */
	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}
}
