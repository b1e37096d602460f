<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%-- The bookmarks a print template may use (the posted bookmarkData, as the action kept them). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-print");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	JSONArray bookmarks = (JSONArray) request.getAttribute("bookmarks");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysPrintTemplate.bookmark")%></title>
</head>
<body>
	<h1><%=msg("sysPrintTemplate.bookmark")%></h1>
	<ul id="bookmarks">
		<% for (Object o : bookmarks) {
			JSONObject b = (JSONObject) o; %>
		<li><%=h(b.optString("name"))%>: <%=h(b.optString("label"))%></li>
		<% } %>
	</ul>
</body>
</html>
