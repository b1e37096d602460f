<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="java.util.List,java.util.Map"%>
<%-- The modules packaged for offline use (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-mobile");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String[] KEYS = { "appId", "appName", "description", "folder", "homepage" };
	List<?> rows = (List<?>) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("mobile.package.title")%></title>
</head>
<body>
	<h1><%=msg("mobile.package.title")%></h1>
	<table id="list" border="1">
		<tr><% for (String k : KEYS) { %><th><%=h(k)%></th><% } %></tr>
		<% for (Object o : rows) { Map<?, ?> row = (Map<?, ?>) o; %>
		<tr><% for (String k : KEYS) { %><td><%=h(row.get(k))%></td><% } %></tr>
		<% } %>
	</table>
</body>
</html>
