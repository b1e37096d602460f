/*
 * Turns a caller-supplied HQL query on expert records into one page of JSON cards for a portlet.
 * getDataJSON takes the query from the "hqlInfo" request attribute and sets its paging, an
 * optional name keyword filter and its ordering. It runs the query through the injected expert
 * service and wraps each expert's name, type, links, department, areas and posts in a PageBean.
 * The service must be set through the setter before any request arrives.
 */
package com.selnotix.kmss.kms.expert.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.common.util.KmsAttUrlUtil;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.util.KmsExpertUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsExpertProfilePortlet implements IKmsDataBean {

	// 专家
	private IKmsExpertInfoService kmsExpertInfoService;
	
	/**
	 * The query object is shared with the caller and changed in place below; when the attribute is
	 * absent the method returns null instead of an empty page.
	 */
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		Object object = requestInfo.getAttribute("hqlInfo");
		String s_pageNo = requestInfo.getParameter("pageNo");
		String s_rowsize = requestInfo.getParameter("rowSize");
		String keyWord = requestInfo.getParameter("keyword");
		JSONArray jsonArray = new JSONArray();
		PageBean pageBean = null;
		int pageNo = 1;
		// Page 1 and 4 rows are used when the parameters are absent or empty; a non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		int rowSize = 4;
		if(object!=null){
			HQLInfo hqlInfo = (HQLInfo)object;
			if(StringUtil.isNotNull(s_pageNo)) {
				pageNo = Integer.parseInt(s_pageNo);
			}
			if(StringUtil.isNotNull(s_rowsize)) {
				rowSize = Integer.parseInt(s_rowsize);
			}
			hqlInfo.setPageNo(pageNo);
			hqlInfo.setRowSize(rowSize);
			if(StringUtil.isNotNull(keyWord)) {
				// The keyword is bound as a named parameter wrapped in % on both sides, so it
				// matches names containing it anywhere, e.g. "li" becomes "%li%".
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "kmsExpertInfo.fdName like :keyword"));
				hqlInfo.setParameter("keyword", "%" + keyWord + "%");
			}
			// This replaces any ordering the passed query already carried.
			hqlInfo.setOrderBy("fdOrder desc");
			Page page = kmsExpertInfoService.findPage(hqlInfo);
			page.setPagingListSize(5);
			@SuppressWarnings("unchecked")
			List<KmsExpertInfo> list = page.getList();

			for (KmsExpertInfo kmsExpertInfo : list) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("fdId", kmsExpertInfo.getFdId());
				jsonObject.put("fdName", kmsExpertInfo.getFdName());
				jsonObject.put("fdExpertType", kmsExpertInfo.getKmsExpertType().getFdName());
				jsonObject.put("fdUrl", requestInfo.getContextPath() + ModelUtil.getModelUrl(kmsExpertInfo) + "&fdExpertId=" + kmsExpertInfo.getFdId()+ "&expert=true&fdPersonId=" + kmsExpertInfo.getFdPerson().getFdId());
				jsonObject.put("fdImgUrl", requestInfo.getContextPath() + KmsAttUrlUtil.getAttUrl(kmsExpertInfo.getFdPerson().getFdId(), "true"));
				jsonObject.put("fdDeptName", kmsExpertInfo.getFdDeptName());
				jsonObject.put("expertType", KmsExpertUtil.getExpertAreaName(kmsExpertInfo.getFdId()));
				jsonObject.put("fdPersonPost", kmsExpertInfo.getFdPostNames());
				// The hasAsk key is added only when the ask module path exists; otherwise it is
				// left out rather than set to "false".
				if (PluginUtil.isExist("/kms/ask")) {
					jsonObject.put("hasAsk", "true");
				}			
				jsonArray.add(jsonObject);
			}
			
			pageBean = new PageBean(page);
			pageBean.setItemList(jsonArray);
			return pageBean;
		}
		return pageBean;
	}

	public void setKmsExpertInfoService(IKmsExpertInfoService kmsExpertInfoService) {
		this.kmsExpertInfoService = kmsExpertInfoService;
	}
}
