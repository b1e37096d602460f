/*
 * Turns portlet request parameters into an HQL query and returns one page of institution knowledge
 * from the knowledge service.
 */
package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

/**
 * 制度知识门户列表的数据：已发布的最新版本制度，按分类（含下级分类）筛选，新发布的在前
 */
public class KmInstitutionKnowledgePortlet {

	protected IKmInstitutionKnowledgeService kmInstitutionKnowledgeService;

	public void setKmInstitutionKnowledgeService(
			IKmInstitutionKnowledgeService kmInstitutionKnowledgeService) {
		this.kmInstitutionKnowledgeService = kmInstitutionKnowledgeService;
	}

	/**
	 * 请求参数：rowsize（每页条数，缺省10）、pageno（页码，缺省1）、fdCategoryId（分类ID）
	 */
	public Page getPageData(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String rowsize = requestInfo.getParameter("rowsize");
		// A non-numeric rowsize or pageno makes Integer.parseInt throw NumberFormatException out
		// of this method.
		hqlInfo.setRowSize(StringUtil.isNull(rowsize) ? 10 : Integer.parseInt(rowsize));
		String pageno = requestInfo.getParameter("pageno");
		hqlInfo.setPageNo(StringUtil.isNull(pageno) ? 1 : Integer.parseInt(pageno));
		String whereBlock = "kmInstitutionKnowledge.docStatus = '30'"
				+ " and kmInstitutionKnowledge.docIsNewVersion = :docIsNewVersion";
		// The new-version flag is bound as a parameter, while the published status is written into
		// the HQL text.
		hqlInfo.setParameter("docIsNewVersion", true);
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock += " and kmInstitutionKnowledge.kmInstitutionTemplate.fdHierarchyId like :fdHierarchyId";
			// Matches any template whose hierarchy path contains the id, so fdCategoryId "abc"
			// becomes "%abc%" and also catches templates below that category; without the
			// parameter no category filter is added.
			hqlInfo.setParameter("fdHierarchyId", "%" + fdCategoryId + "%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmInstitutionKnowledge.docPublishTime desc");
		return kmInstitutionKnowledgeService.findPage(hqlInfo);
	}
}
