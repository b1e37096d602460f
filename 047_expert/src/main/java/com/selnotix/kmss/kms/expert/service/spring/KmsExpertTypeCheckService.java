/*
 * Answers an XML data request that checks whether an expert category name is free among its
 * sibling categories. getDataList reads the fdName, fdId and parentId request parameters and
 * passes them to checkTemplateName. It returns one map whose flag is "true" when the name can be
 * used. The flag is "false" when a sibling with a different id already has that name, or when the
 * id or name is missing.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专家分类校验Service
 * 
 */
public class KmsExpertTypeCheckService implements IXMLDataBean {
	
	private IKmsExpertTypeService kmsExpertTypeService;

	public void setKmsExpertTypeService(IKmsExpertTypeService kmsExpertTypeService) {
		this.kmsExpertTypeService = kmsExpertTypeService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String fdName = requestInfo.getRequest().getParameter("fdName");
		String fdId = requestInfo.getRequest().getParameter("fdId");
		String parentId = requestInfo.getRequest().getParameter("parentId");
		String flag = "false";
		// The result is inverted: true from checkTemplateName means a conflict, which becomes the
		// flag "false".
		if(checkTemplateName(fdId, fdName, parentId))
			flag = "false";
		else
			flag = "true";
		HashMap node = new HashMap();
		node.put("flag", flag);
		rtnList.add(node);
		
		return rtnList;
	}
	
	/**
	 * Excludes the category's own id, so renaming to the current name passes. For example, if id 1
	 * is named "Law" under P, checking id 2 with "Law" under P returns true, while checking id 1
	 * returns false.
	 */
	public boolean checkTemplateName(String templateId,String  templateName ,String parentId) throws Exception {
		boolean flag = false;
		if(StringUtil.isNotNull(templateId) && StringUtil.isNotNull(templateName)){
		String whereBlock = "1=1";
		if(StringUtil.isNotNull(parentId)){
			whereBlock = whereBlock + " and kmsExpertType.hbmParent.fdId = :parentId";
		}else{
			// Without a parent id, the names are compared among the top-level categories.
			whereBlock = whereBlock + " and kmsExpertType.hbmParent.fdId is null";
		}
		whereBlock = whereBlock + " and kmsExpertType.fdId <> :templateId and kmsExpertType.fdName = :templateName";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		if(StringUtil.isNotNull(parentId)){
			hqlInfo.setParameter("parentId", parentId);
		}
		hqlInfo.setParameter("templateId", templateId);
		hqlInfo.setParameter("templateName", templateName);
		List<KmsExpertType> results = kmsExpertTypeService.findList(hqlInfo);
		if(results.isEmpty())
			flag = false;
		else
			flag = true;
		}else{
			flag = true;
		}
		return flag;
	}
}
