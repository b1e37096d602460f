/*
 * Builds one level of the wiki category tree for a tree picker. It reads the optional fdParentId
 * request parameter and queries categories of fdType '1' that are roots or direct children of that
 * parent, sorted by fdOrder. Each (name, id) row becomes a map node with text, value and
 * isShowCheckBox set to true.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmsWikiMainMoveTree implements IXMLDataBean {
	
    /**
     * Injected through the setter. getDataList uses it both for the projection query and to load
     * the parent category.
     */
    private IKmsWikiCategoryService kmsWikiCategoryService;

	public void setKmsWikiCategoryService(
			IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String fdParentId = xmlContext.getRequest().getParameter("fdParentId");
		String select = xmlContext.getRequest().getParameter("select");
		HQLInfo hqlInfo = null;
		String where = null;
		boolean isTop = false;
        String fdId =UserUtil.getUser().getFdId();
		hqlInfo = new HQLInfo();
        // A null or empty fdParentId selects root categories, those with no hbmParent; otherwise
        // the named parameter binds the parent id.
        if(StringUtil.isNull(fdParentId)){
        	isTop=true;
        	where = "kmsWikiCategory.hbmParent is null and kmsWikiCategory.fdType='1'";
    	}else{
    		where = "kmsWikiCategory.hbmParent.fdId = :fdParentId and kmsWikiCategory.fdType='1'";
    		hqlInfo.setParameter("fdParentId", fdParentId);
    	}
		hqlInfo.setOrderBy("kmsWikiCategory.fdOrder");
		hqlInfo.setWhereBlock(where);
		// A two-column projection, so findValue returns Object[] rows with fdName at index 0 and
		// fdId at index 1, which both loops below rely on.
		hqlInfo.setSelectBlock("kmsWikiCategory.fdName,kmsWikiCategory.fdId");
		List list = kmsWikiCategoryService.findValue(hqlInfo);
		
		if(StringUtil.isNull(fdParentId)){
			for(int i = 0; i < list.size(); i++){
				Object[] info = (Object[])list.get(i);
				String modelId = info[1].toString();
				boolean checkBox =true;
				HashMap node = new HashMap();
				node.put("text",info[0].toString());
				node.put("value",info[1]);
				node.put("isShowCheckBox",checkBox);
				rtnList.add(node);
			}
			return rtnList;
		}else{
			// With a parent id, the parent is loaded after the child query has run; if it is not
			// found, an empty list is returned and any child rows are dropped.
			KmsWikiCategory kmsWikiCategory=(KmsWikiCategory) kmsWikiCategoryService.findByPrimaryKey(fdParentId);
			if(kmsWikiCategory==null){
				return rtnList;
			}
    		String fdHierarchyId=kmsWikiCategory.getFdHierarchyId();
    		String[] ids=fdHierarchyId.split("x");
    		String hierarchyId=ids[1];
    		boolean checkBox =true;
			for(int i = 0; i < list.size(); i++){
				Object[] info = (Object[])list.get(i);
				HashMap node = new HashMap();
				node.put("text",info[0].toString());
				node.put("value",info[1]);
				node.put("isShowCheckBox",checkBox);
				rtnList.add(node);
			}
			return rtnList;
		}
	}
}
