/*
 * Serves picker data for embedded subflows through IXMLDataBean. getDataList uses the "type"
 * parameter to pick a loader, and each loader appends maps to one shared result list. Categories
 * are listed one level at a time as value/text pairs. Subflow lists return current, available
 * versions in a category, keyed by fdRefId. Dict results merge the formula variable tree for the
 * template's main model with the form variable tree of the template's own form.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlowCategory;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowCategoryService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmEmbeddedSubFlowTreeServiceImp implements IXMLDataBean{
	/**
	 * Cached after the first Spring lookup in getLbpmTemplateService; read it through that getter.
	 */
	private ILbpmTemplateService lbpmTemplateService;
	
	protected ILbpmTemplateService getLbpmTemplateService() {
		if (lbpmTemplateService == null) {
			lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil
					.getBean("lbpmTemplateService");
		}
		return lbpmTemplateService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		 // The list is passed to the loaders, which append to it in place; an unknown or missing
		 // type returns it empty.
		 List<Map<String,Object>> rtnList = new ArrayList<Map<String,Object>>();
		String type = requestInfo.getParameter("type");
		if ("cate".equals(type)) {
			getCateList(rtnList, requestInfo);
		}else if ("doc".equals(type)) {
			getDocList(rtnList, requestInfo);
		}else if ("dict".equals(type)) {
			getDictList(rtnList, requestInfo);
		}else if ("nodeGroup".equals(type)) {
			getNodeGroupList(rtnList, requestInfo);
		}
		return rtnList;
	}

	private void getDictList(List<Map<String, Object>> rtnList,
			RequestContext requestInfo) throws Exception {
		
		// Without a template id nothing is added.
		String fdProcessTemplateId = requestInfo.getParameter("fdProcessTemplateId");
		if (!StringUtil.isNotNull(fdProcessTemplateId)) {
			return;
		}
		
		// The main model name is derived from the template's model name and key, and is passed to
		// the formula variable tree, whose entries come first in the result.
		LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
				.findByPrimaryKey(fdProcessTemplateId);
		//流程模板
		String mainModelName = LbpmTemplateUtil.getMainModelName(lbpmTemplate.getFdModelName(), lbpmTemplate.getFdKey());
		IXMLDataBean bean=(IXMLDataBean)SpringBeanUtil.getBean("sysFormulaDictVarTree");
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("modelName",mainModelName);
		rtnList.addAll(bean.getDataList(requestContext));
		//非公共流程
		if (!lbpmTemplate.getFdIsCommon()) {
			// Only for non-common templates: it looks up SysFormTemplate ids whose fdModelId
			// equals the template's model id and that have no parent form. Only the first id found
			// feeds the form variable tree, and its entries are appended after the formula
			// entries.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fdId");
			hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
			hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = :modelId and sysFormTemplate.fdParentForm is null");
			hqlInfo.setParameter("modelId", lbpmTemplate.getFdModelId());
			List<String> templates = getLbpmTemplateService().findValue(hqlInfo);
			if(!ArrayUtil.isEmpty(templates)){
				IXMLDataBean bean2=(IXMLDataBean)SpringBeanUtil.getBean("sysFormDictVarTree");
				RequestContext requestContext2 = new RequestContext();
				requestContext2.setParameter("tempType","template");
				requestContext2.setParameter("tempId",templates.get(0));
				List dataList = bean2.getDataList(requestContext2);
				if(!ArrayUtil.isEmpty(dataList)){
					rtnList.addAll(dataList);
				}
			}
		}
	}

	/**
	 * 节点组
	 * @param rtnList
	 * @param requestInfo
	 * @throws Exception
	 */
	private void getNodeGroupList(List<Map<String, Object>> rtnList,
			RequestContext requestInfo) throws Exception {
		// Uses the same category, availability and current-version filter as getDocList, but with
		// no scope filter. It adds isAvailable, which is "true" for every row because the filter
		// already requires it.
		HQLInfo info = new HQLInfo();
		info.setModelName(LbpmEmbeddedSubFlow.class.getName());
		info.setSelectBlock("fdRefId,fdName,fdContent,fdIsAvailable");
		String cateId = requestInfo.getParameter("cateId");
		// No category id means an empty result.
		if (!StringUtil.isNotNull(cateId)) {
			return;
		}
		String where = "lbpmEmbeddedSubFlow.docCategory.fdId=:cateId and lbpmEmbeddedSubFlow.fdIsAvailable = :fdIsAvailable and lbpmEmbeddedSubFlow.fdIsCurrentVersion = :fdIsCurrentVersion ";
		info.setParameter("fdIsAvailable", true);
		info.setParameter("fdIsCurrentVersion", true);
		info.setWhereBlock(where);
		info.setParameter("cateId", cateId);
		ILbpmEmbeddedSubFlowService lbpmEmbeddedSubFlowService = (ILbpmEmbeddedSubFlowService)SpringBeanUtil.getBean("lbpmEmbeddedSubFlowService");
		List list = lbpmEmbeddedSubFlowService.findValue(info);
		for(int i=0;i<list.size();i++){
			// Each row is an Object[] in select order, so "id" carries fdRefId, not the row's
			// fdId.
			Object[] object = (Object[])list.get(i);
			Map<String,Object> rtnMap = new HashMap<String,Object>();
			rtnMap.put("id", object[0].toString());
			rtnMap.put("name", object[1].toString());
			rtnMap.put("content", object[2].toString());
			rtnMap.put("isAvailable", object[3].toString());
			rtnList.add(rtnMap);
		}
		
	}

	/**
	 * 获得嵌入流程文档
	 * @param rtnList
	 * @param requestInfo
	 * @throws Exception
	 */
	private void getDocList(List<Map<String, Object>> rtnList,
			RequestContext requestInfo) throws Exception {
		// Both cateId and modelName are required; if either is missing, nothing is added.
		HQLInfo info = new HQLInfo();
		info.setModelName(LbpmEmbeddedSubFlow.class.getName());
		info.setSelectBlock("fdRefId,fdName,fdContent");
		String cateId = requestInfo.getParameter("cateId");
		String modelName = requestInfo.getParameter("modelName");
		if (!StringUtil.isNotNull(cateId) || !StringUtil.isNotNull(modelName)) {
			return;
		}
		// The scope test keeps rows with no fdScopeId, or whose fdScopeId contains modelName as a
		// substring; for example, modelName "Review" wrapped as "%Review%" matches the scope
		// "x.Review;y.Other". Any % or _ inside modelName also acts as a wildcard.
		String where = "lbpmEmbeddedSubFlow.docCategory.fdId=:cateId and lbpmEmbeddedSubFlow.fdIsAvailable = :fdIsAvailable and lbpmEmbeddedSubFlow.fdIsCurrentVersion = :fdIsCurrentVersion and (lbpmEmbeddedSubFlow.fdScopeId is null or lbpmEmbeddedSubFlow.fdScopeId like :modelName)";
		info.setParameter("fdIsAvailable", true);
		info.setParameter("fdIsCurrentVersion", true);
		info.setParameter("modelName", "%"+modelName+"%");
		info.setWhereBlock(where);
		info.setParameter("cateId", cateId);
		ILbpmEmbeddedSubFlowService lbpmEmbeddedSubFlowService = (ILbpmEmbeddedSubFlowService)SpringBeanUtil.getBean("lbpmEmbeddedSubFlowService");
		List list = lbpmEmbeddedSubFlowService.findValue(info);
		for(int i=0;i<list.size();i++){
			Object[] object = (Object[])list.get(i);
			Map<String,Object> rtnMap = new HashMap<String,Object>();
			rtnMap.put("id", object[0].toString());
			rtnMap.put("name", object[1].toString());
			rtnMap.put("content", object[2].toString());
			rtnList.add(rtnMap);
		}
	}

	/**
	 * 获得嵌入流程分类
	 * @param rtnList
	 * @param requestInfo 
	 * @throws Exception 
	 */
	private void getCateList(List<Map<String, Object>> rtnList, RequestContext requestInfo) throws Exception {
		// With no cateId it lists root categories, where hbmParent is null; otherwise it lists
		// only the direct children of cateId. Each row is mapped to value=fdId and text=fdName.
		HQLInfo info = new HQLInfo();
		info.setModelName(LbpmEmbeddedSubFlowCategory.class.getName());
		info.setSelectBlock("fdId,fdName");
		String where = "";
		String parentFdId = requestInfo.getParameter("cateId");
		if (StringUtil.isNull(parentFdId)) {
			where = "lbpmEmbeddedSubFlowCategory.hbmParent is null";
		}else{
			where = "lbpmEmbeddedSubFlowCategory.hbmParent.fdId=:parentFdId";
			info.setParameter("parentFdId", parentFdId);
		}
		info.setWhereBlock(where);
		ILbpmEmbeddedSubFlowCategoryService lbpmEmbeddedSubFlowCategoryService = (ILbpmEmbeddedSubFlowCategoryService)SpringBeanUtil.getBean("lbpmEmbeddedSubFlowCategoryService");
		List list = lbpmEmbeddedSubFlowCategoryService.findValue(info);
		for(int i=0;i<list.size();i++){
			Object[] object = (Object[])list.get(i);
			Map<String,Object> rtnMap = new HashMap<String,Object>();
			rtnMap.put("value", object[0].toString());
			rtnMap.put("text", object[1].toString());
			rtnList.add(rtnMap);
		}
	}

}
