/*
 * Builds a JSON list of wiki entries for a portlet from request parameters for row count, sort
 * field, sort direction and category. The sort text is checked against a whitelist pattern before
 * it reaches HQL. The query takes only the first page and keeps rows whose fdLastEdition is 2,
 * optionally narrowed to one category's hierarchy. Each row gets its subject, creation date, view
 * link, category name and link. The creator name is read from the entry's first edition, which
 * costs one extra lookup per row. The main service must be injected through the setter before use.
 */
package com.selnotix.kmss.kms.wiki.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsWikiLightBluePortlet implements IKmsDataBean{

	/**
	 * Accepts one or more comma-separated field paths, each optionally followed by asc or desc in
	 * any case. For example "docCreateTime desc, docSubject" passes, while anything containing
	 * parentheses, quotes or semicolons fails.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*");

	private IKmsWikiMainService kmsWikiMainService;
	
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		int rowsize = 10;
		String s_rowsize=requestInfo.getParameter("rowsize");
		String ordertype=requestInfo.getParameter("ordertype");
		String orderby = requestInfo.getParameter("orderby");

		if(StringUtil.isNotNull(s_rowsize)){
			rowsize = Integer.parseInt(s_rowsize);
		}
		
		// A value that fails the pattern is dropped to null rather than rejected, so the query
		// then runs with no requested order.
		if (orderby != null) {
			orderby = orderby.trim();
			if (!ORDER_BY_PATTERN.matcher(orderby).matches()) {
				orderby = null;
			}
		}
		
		boolean isReserve =false;
		// ordertype "down", in any case, appends " desc" to a sort field that ends in no direction.
		if (ordertype!=null && ordertype.equalsIgnoreCase("down")){
			isReserve=true;
		}
		// Only the end of the whole string is checked. "docCreateTime" becomes "docCreateTime
		// desc", "docCreateTime ASC" is left alone, and "a, b" becomes "a, b desc" with only b
		// reversed.
		if(isReserve && orderby != null
				&& !orderby.trim().matches("(?is).*\\s(asc|desc)")){
			orderby = orderby + " desc";
		}
		
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		
		HQLInfo hqlInfo = new HQLInfo();
		// Always page 1, so rowsize alone decides how many entries are returned.
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		String whereBlock = "kmsWikiMain.fdLastEdition = :fdLastEdition";
		
		if (StringUtil.isNotNull(fdCategoryId)){
			whereBlock += " and kmsWikiMain.docCategory.fdHierarchyId like :fdHierarchyId";
			// Prefix match: an id of "abc" binds "xabc%", matching every category whose
			// fdHierarchyId starts with that text.
			hqlInfo.setParameter("fdHierarchyId", "x" + fdCategoryId + "%");
		}
		
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdLastEdition", Integer.valueOf(2));
		hqlInfo.setOrderBy(orderby);
		List<KmsWikiMain> dataList =kmsWikiMainService.findPage(hqlInfo).getList();
		
		JSONObject json = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
		KmsWikiMain kmsWikiMain = null;
		KmsKnowledgeCategory kmsWikiCategory = null;
		KmsWikiMain fKmsWikiMain = null;

		for (Iterator<KmsWikiMain> it = dataList.iterator(); it.hasNext();) {
			kmsWikiMain = it.next();
			jsonObject.put("fdId", kmsWikiMain.getFdId());
			jsonObject.put("docSubject", kmsWikiMain.getDocSubject());
			kmsWikiCategory = kmsWikiMain.getDocCategory();
			// Subject, time and links come from the current row, but the creator comes from the
			// first edition found by fdFirstId.
			fKmsWikiMain = (KmsWikiMain) kmsWikiMainService
					.findByPrimaryKey(kmsWikiMain.getFdFirstId());

			jsonObject.put("docCreator", fKmsWikiMain.getDocCreator()
					.getFdName());
			jsonObject.put("docCreateTime", DateUtil.convertDateToString(
					kmsWikiMain.getDocCreateTime(),
					"yyyy-MM-dd"));
			jsonObject
					.put("fdUrl",
							new StringBuilder(String.valueOf(requestInfo.getContextPath()))
									.append("/kms/wiki/kms_wiki_main/kmsWikiMain.do?")
									.append("method=view&")
									.append("fdId=").append(kmsWikiMain.getFdId())
									.append("&id=")
									.append(kmsWikiMain.getFdFirstId())
									.append("&forwardStr=stylepage")
									.toString());
			jsonObject
					.put("docCategory", kmsWikiCategory.getFdName());
			// Unlike the first-category portlet, this link passes the category id as templateId,
			// not fdCategoryId.
			jsonObject.put("docCategoryUrl", new StringBuilder(
					String.valueOf(requestInfo.getContextPath()))
					.append("/kms/common/kms_common_main/kmsCommonMain.do?")
					.append("method=module&")
					.append("fdId=com.selnotix.kmss.kms.wiki&")
					.append("templateId=").append(kmsWikiCategory.getFdId())
					.toString());
			jsonArray.add(jsonObject);
		}
		
		json.put("docList", jsonArray);
		return json;
	}

	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

}
