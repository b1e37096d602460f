/*
 * Lists the first page of knowledge maps across all creators as JSON items for a portlet, each
 * with links to the map's view page and to its category in the common module. The row count
 * defaults to 10 and can be overridden by rowsize. The sort clause is screened by checkOrderBy,
 * and when ordertype is "down" it gets " desc" appended if it has no direction yet.
 */
package com.selnotix.kmss.kms.kmaps.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKmapsPortlet implements IXMLDataBean {

	private IKmsKmapsMainService kmsKmapsMainService;

	/**
	 * The same whitelist as in the personal portlet: comma-separated dotted property names, each
	 * with an optional asc or desc.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*");

	private static String checkOrderBy(String orderby) {
		if (orderby == null) {
			return null;
		}
		String value = orderby.trim();
		return ORDER_BY_PATTERN.matcher(value).matches() ? value : null;
	}

	public void setKmsKmapsMainService(IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<KmsKmapsMain> latestKmapsList = new ArrayList<KmsKmapsMain>();
		int rowsize = 10;
		String s_rowsize = requestInfo.getParameter("rowsize");
		String ordertype = requestInfo.getParameter("ordertype");
		String orderby = checkOrderBy(requestInfo.getParameter("orderby"));
		if (StringUtil.isNotNull(s_rowsize)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		if (isReserve && orderby != null
				&& !orderby.matches("(?is).*\\s(asc|desc)")) {
			orderby += " desc";
		}
		if (StringUtil.isNotNull(s_rowsize)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setOrderBy(orderby);
		latestKmapsList = kmsKmapsMainService.findPage(hqlInfo).getList();
		JSONArray dataList = new JSONArray();
		for (int i = 0; i < latestKmapsList.size(); i++) {
			KmsKmapsMain kmsKmapsMain = latestKmapsList.get(i);
			JSONObject dataItem = new JSONObject();
			dataItem.accumulate("fdId", kmsKmapsMain.getFdId());
			dataItem.accumulate("docSubject", StringUtil.XMLEscape(kmsKmapsMain.getDocSubject()));
			// The view URL is built under the request context path: with context path "/app" and
			// id "abc" it becomes
			// "/app/kms/kmaps/kms_kmaps_main/kmsKmapsMain.do?method=view&fdId=abc".
			dataItem.accumulate("fdUrl", requestInfo.getContextPath() + "/kms/kmaps/kms_kmaps_main/kmsKmapsMain.do?method=view&fdId=" + kmsKmapsMain.getFdId());
			dataItem.accumulate("docCategory", StringUtil.XMLEscape(kmsKmapsMain.getDocCategory().getFdName()));
			// A map with no creator gets an empty creator name, and the creation time is formatted
			// as a date only, in the request locale.
			dataItem.accumulate("docCreator", kmsKmapsMain.getDocCreator()!=null?kmsKmapsMain.getDocCreator().getFdName():"");
			dataItem.accumulate("docCreateTime", DateUtil.convertDateToString(kmsKmapsMain.getDocCreateTime(),"date",requestInfo.getLocale()));
			dataItem.accumulate("docCategoryUrl", requestInfo.getContextPath() + "/kms/common/kms_common_main/kmsCommonMain.do?fdId=com.selnotix.kmss.kms.kmaps&method=module&fdCategoryId=" + kmsKmapsMain.getDocCategory().getFdId());
			dataItem.accumulate("readCount",kmsKmapsMain.getDocReadCount());
			dataList.add(dataItem);
		}
		return dataList;
	}
}
