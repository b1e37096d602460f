<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ page import="com.alibaba.fastjson.JSONArray,com.alibaba.fastjson.JSONObject"%>
<%@ page import="com.selnotix.kmss.util.DateUtil,com.sunbor.web.tag.Page,java.util.Date"%>
<%-- One page of the reads of a document (queryPage) as JSON. Each row holds the reader id first
     when mobile=true, then reader name, department name, read time and read type. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	int k = "true".equals(request.getParameter("mobile")) ? 1 : 0;
	JSONArray datas = new JSONArray();
	if (queryPage != null && queryPage.getList() != null) {
		for (Object o : queryPage.getList()) {
			Object[] row = (Object[]) o;
			JSONObject data = new JSONObject(true);
			if (k == 1) {
				data.put("fdReaderId", row[0]);
			}
			data.put("fdReaderName", row[k]);
			data.put("fdReaderDept", row[k + 1]);
			data.put("fdReadTime", row[k + 2] == null ? null
					: DateUtil.convertDateToString((Date) row[k + 2], DateUtil.TYPE_DATETIME, request.getLocale()));
			data.put("readType", row[k + 3]);
			datas.add(data);
		}
	}
	JSONObject json = new JSONObject(true);
	if (queryPage != null) {
		json.put("pageno", queryPage.getPageno());
		json.put("rowsize", queryPage.getRowsize());
		json.put("totalrows", queryPage.getTotalrows());
	}
	json.put("datas", datas);
	out.print(json.toJSONString());
%>
