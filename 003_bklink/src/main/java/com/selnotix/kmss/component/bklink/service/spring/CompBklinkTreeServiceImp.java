/*
 * Builds the nodes of a selection tree for a dictionary model. getDataList chooses which records
 * of fdModelName to list from the request and queries them ordered by fdOrder. It then removes the
 * records named in fdModelIds together with their subtrees and returns text/value maps.
 * filterDeleteModel does the removal, and getCurrentModelDisplayPropery picks the property shown
 * as text. The Spring context set through setApplicationContext supplies the model's service bean,
 * so it must be injected before the first request.
 */
package com.selnotix.kmss.component.bklink.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CompBklinkTreeServiceImp implements IXMLDataBean,ApplicationContextAware{
	
	private ApplicationContext applicationContext;
	
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

		this.applicationContext=applicationContext;
	}
	
	public List getDataList(RequestContext requestInfo) throws Exception {
		
		String fdMainModelName = requestInfo.getParameter("_fdMainModelName");
		String fdModelName = requestInfo.getParameter("fdModelName");
		String fdModelIds = requestInfo.getParameter("fdModelIds");
		String fdSelectModelId = requestInfo.getParameter("fdSelectModelId");
		// Only the exact value "not" switches root listing to non-root records.
		Boolean parentIsNotNull = "not".equals(requestInfo.getParameter("parentIsNotNull"));
		// The table name prefixes every property in the where and order clauses.
		String tableName = ModelUtil.getModelTableName(fdModelName);
		
		String whereString = null;
		IBaseService baseService = (IBaseService) applicationContext.getBean(
				SysDataDict.getInstance().getModel(fdModelName).getServiceBean());
		String[] modelIds = null;
		HQLInfo hqlInfo = new HQLInfo();
		if(StringUtil.isNotNull(fdModelIds)){
			modelIds = fdModelIds.split(";");
			// Only the first listed id decides whether the model is a tree. With no selected node,
			// roots are listed, or non-roots when parentIsNotNull is "not"; otherwise the children
			// of the selected node are listed.
			IBaseModel model = baseService.findByPrimaryKey(modelIds[0]);
			if(model instanceof IBaseTreeModel){
				if(StringUtil.isNull(fdSelectModelId)){
					if(parentIsNotNull){
						whereString = tableName + ".hbmParent is not null";
					}else{
						whereString = tableName + ".hbmParent is null";
					}
				}else{
					whereString = tableName + ".hbmParent.fdId=:fdSelectModelId";
					hqlInfo.setParameter("fdSelectModelId", fdSelectModelId);
				}
			}else{
				if(StringUtil.isNotNull(fdSelectModelId)){
					whereString = "fdId=''";
				}
			}
		}
		
		// The main-model filter is joined to whatever hierarchy condition was chosen, or stands
		// alone.
		if(StringUtil.isNotNull(fdMainModelName)){
			if(StringUtil.isNull(whereString)){
				whereString = tableName+".fdModelName =:fdMainModelName";
			}else{
				whereString += " and "+tableName+".fdModelName =:fdMainModelName";
			}
			hqlInfo.setParameter("fdMainModelName",fdMainModelName);
		}
		List rtnList = new ArrayList();
		hqlInfo.setWhereBlock(whereString);
		hqlInfo.setOrderBy(tableName+".fdOrder");
		List baseModelList = baseService.findValue(hqlInfo);
		// Records passed in fdModelIds are taken out after the query, so they do not appear in the
		// result, and for tree models neither do their descendants.
		if(modelIds != null){
			for (int j = 0; j < modelIds.length; j++) {
				String id = modelIds[j];
				filterDeleteModel(id,baseService,baseModelList);
			}
		}
		
		for (int i = 0; i < baseModelList.size(); i++) {
			IBaseModel baseModel = (IBaseModel) baseModelList.get(i);
			HashMap node = new HashMap();
			String fdId = baseModel.getFdId();
			String displayPropery_ = this.getCurrentModelDisplayPropery(ModelUtil.getModelClassName(baseModel));
			String fdName = (String) PropertyUtils.getProperty(baseModel,displayPropery_);
			node.put("text", fdName);
			node.put("value", fdId);
			rtnList.add(node);
		}
		return rtnList;
	}
		
		
		
	/**
	 * Removes a record from baseModelList by object equality. For a tree model it removes every
	 * record whose fdHierarchyId starts with this record's hierarchy id, which includes the record
	 * itself. For example, a hierarchy id 12 characters long is compared with the first 12
	 * characters of each record's id. The prefix query has no other condition, so it searches the
	 * whole model.
	 */
	private void filterDeleteModel(String fdModelId,IBaseService baseService,List baseModelList) throws Exception{
		IBaseModel model = baseService.findByPrimaryKey(fdModelId);
		HQLInfo hqlInfo_ = new HQLInfo();
		if(model instanceof IBaseTreeModel) {
			IBaseTreeModel IbaseTreeModel = (IBaseTreeModel) model;
			String whereBlock = "substring(fdHierarchyId,1,"+IbaseTreeModel.getFdHierarchyId().length()
					+") = '"+IbaseTreeModel.getFdHierarchyId()+"'";
			hqlInfo_.setWhereBlock(whereBlock);
			List baseModelList_ = baseService.findList(hqlInfo_);
			baseModelList.removeAll(baseModelList_);
		}else {
			baseModelList.remove(baseService.findByPrimaryKey(fdModelId));
		}
	}

	private String getCurrentModelDisplayPropery(String modelName) throws Exception{
		String displayPropery ="fdName" ;
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if(dictModel.getDisplayProperty() != null){
			displayPropery =  dictModel.getDisplayProperty();
		}
		return displayPropery;
	}

}
