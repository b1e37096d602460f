/*
 * Answers a name-uniqueness check for a question category, taking fdName, fdId and parentId from
 * the request. It returns a single map whose flag is "true" when no other category under the same
 * parent has that name, and "false" otherwise. checkTemplateName runs the query, and getDataList
 * inverts its boolean into the string flag.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmsAskCategoryCheckService implements IXMLDataBean {
	
	private IKmsAskCategoryService kmsAskCategoryService;
	
	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String fdName = requestInfo.getRequest().getParameter("fdName");
		String fdId = requestInfo.getRequest().getParameter("fdId");
		String parentId = requestInfo.getRequest().getParameter("parentId");
		String flag = "false";
		// The flag is the inverse of checkTemplateName, so a found duplicate (true) becomes
		// "false".
		if(checkTemplateName(fdId,fdName,parentId)) {
			flag = "false";
		} else {
			flag="true";
		}
		HashMap node = new HashMap();
		node.put("flag", flag);
		rtnList.add(node);
		return rtnList;
	}
	
	/**
	 * Returns true when a sibling other than templateId already has the same name. It also returns
	 * true when either the id or the name is empty, so empty input is reported as "false" to the
	 * caller. Siblings are categories with the same parent, or root categories when parentId is
	 * empty.
	 */
	public boolean checkTemplateName(String templateId,String templateName,String parentId) throws Exception {
		if(StringUtil.isNotNull(templateId) && StringUtil.isNotNull(templateName)) {
			String whereBlock = "1=1";
			if(StringUtil.isNotNull(parentId)) {
				whereBlock = whereBlock + " and kmsAskCategory.hbmParent.fdId = :parentId";
			} else {
				whereBlock = whereBlock + " and kmsAskCategory.hbmParent.fdId is null";
			}
			// The category's own id is excluded, so saving an existing category under its current
			// name does not count as a clash.
			whereBlock = whereBlock + " and kmsAskCategory.fdId <> :templateId and kmsAskCategory.fdName = :templateName";
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			// parentId is bound only when the where block references it, because the root case
			// uses "is null" and has no parameter.
			if(StringUtil.isNotNull(parentId)) {
				hqlInfo.setParameter("parentId", parentId);
			}
			hqlInfo.setParameter("templateId", templateId);
			hqlInfo.setParameter("templateName", templateName);
			List<KmsAskCategory> results = kmsAskCategoryService.findList(hqlInfo);
			if(results.isEmpty()) {
				return false;
			}else {
				return true;
			}
		}
		return true;
	}

}
