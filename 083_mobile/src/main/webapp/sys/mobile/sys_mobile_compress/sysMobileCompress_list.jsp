<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="java.util.List,java.util.Map"%>
<%-- The script and style packages to minify (queryPage), whether done and when. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-mobile");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String[] KEYS = { "name", "type", "srcFold", "targetFile", "done", "createTime" };
	List<?> rows = (List<?>) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("mobile.compress.title")%></title>
</head>
<body>
	<h1><%=msg("mobile.compress.title")%></h1>
	<table id="list" border="1">
		<tr><% for (String k : KEYS) { %><th><%=h(k)%></th><% } %></tr>
		<% for (Object o : rows) { Map<?, ?> row = (Map<?, ?>) o; %>
		<tr><% for (String k : KEYS) { %><td><%=h(row.get(k))%></td><% } %></tr>
		<% } %>
	</table>
</body>
</html>
