/*
 * Serves one page of knowledge categories as JSON for a portlet. It reads paging and
 * parent-category parameters from the request and builds an HQL query. It runs that query through
 * the category service injected by the setter, so the setter must be called before getDataJSON.
 * With no fdCategoryId the query selects root categories; otherwise it selects direct children of
 * that id. Each category becomes a name plus a link to the wiki module filtered by that category.
 */
package com.selnotix.kmss.kms.wiki.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsWikiFirstCategoryPortlet implements IKmsDataBean {

	private IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;
		
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		String s_pageNo=requestInfo.getParameter("pageNo");
		String s_rowsize=requestInfo.getParameter("rowSize");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject=new JSONObject();
		int pageNo = 1; //当前页
		int rowSize = 20; //每页条数
		HQLInfo hqlInfo = new HQLInfo();
		// Missing or empty values keep the defaults of page 1 and 20 rows, and a non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		if(StringUtil.isNotNull(s_pageNo)){
			pageNo = Integer.parseInt(s_pageNo); }
		if(StringUtil.isNotNull(s_rowsize)){
			rowSize = Integer.parseInt(s_rowsize);
		}	
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String whereBlock = "";
		// The id is bound as a named parameter, and only categories whose immediate parent is that
		// id match, not deeper descendants.
		if (StringUtil.isNotNull(fdCategoryId)){
			whereBlock = "kmsKnowledgeCategory.hbmParent.fdId = :fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}else{
			whereBlock = "kmsKnowledgeCategory.hbmParent is null";
		}
		hqlInfo.setPageNo(pageNo);
		hqlInfo.setRowSize(rowSize);
		hqlInfo.setWhereBlock(whereBlock);
		// Newest categories come first, so page 1 holds the most recently created ones.
		hqlInfo.setOrderBy("docCreateTime desc");

		Page page =	kmsKnowledgeCategoryService.findPage(hqlInfo);
		page.setPagingListSize(5);
		List<KmsKnowledgeCategory> list = page.getList();
		JSONObject obj = null;
		KmsKnowledgeCategory kmsWikiCategory = null;
		
		for (Iterator<KmsKnowledgeCategory> it = list.iterator(); it.hasNext();) {
			kmsWikiCategory = it.next();
			obj = new JSONObject();
			// The name is XML-escaped before output, but the id appended into fdUrl is used as is.
			obj.put("fdName", StringUtil.XMLEscape(kmsWikiCategory.getFdName()) );
				
			obj.put("fdUrl", new StringBuilder(String.valueOf(requestInfo.getContextPath()))
					.append("/kms/common/kms_common_main/kmsCommonMain.do?")
					.append("method=module&")
					.append("fdId=com.selnotix.kmss.kms.wiki&")
					.append("fdCategoryId=").append(kmsWikiCategory.getFdId())
					.toString());
			jsonArray.add( obj);
		}
		// Only the current page's rows go under docList; no totals or page count are returned to
		// the caller.
		jsonObject.element("docList", jsonArray);
		 return  jsonObject;
	} 
		
	public void setKmsKnowledgeCategoryService(
			IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
			this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

}
