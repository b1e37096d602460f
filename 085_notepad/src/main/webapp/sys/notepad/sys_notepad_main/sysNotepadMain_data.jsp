<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ page import="com.selnotix.kmss.util.DateUtil,com.sunbor.web.tag.Page,net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%@ page import="com.selnotix.kmss.sys.notepad.model.SysNotepadMain"%>
<%-- The page of the current user's notes (queryPage) as JSON, for method data. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	JSONArray rows = new JSONArray();
	for (Object o : queryPage.getList()) {
		SysNotepadMain note = (SysNotepadMain) o;
		JSONObject row = new JSONObject();
		row.put("fdId", note.getFdId());
		row.put("docSubject", note.getDocSubject());
		row.put("docCreateTime", DateUtil.convertDateToString(note.getDocCreateTime(), DateUtil.TYPE_DATETIME, request.getLocale()));
		rows.add(row);
	}
	JSONObject data = new JSONObject();
	data.put("pageno", queryPage.getPageno());
	data.put("total", queryPage.getTotal());
	data.put("totalrows", queryPage.getTotalrows());
	data.put("rows", rows);
	out.print(data);
%>
