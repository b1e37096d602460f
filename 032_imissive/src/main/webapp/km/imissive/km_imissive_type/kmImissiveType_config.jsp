<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%-- Every document type (rtnCategoryMap: fdId to its fdId, fdName, fdOrder). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Map<?, ?> types = (Map<?, ?>) request.getAttribute("rtnCategoryMap");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveType")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveType")%></h1>
	<table id="types" border="1">
		<tr>
			<th><%=msg("kmImissiveType.fdName")%></th>
			<th><%=msg("kmImissiveType.fdOrder")%></th>
		</tr>
		<% for (Object o : types.values()) {
			Map<?, ?> type = (Map<?, ?>) o; %>
		<tr id="<%=h(type.get("fdId"))%>">
			<td><%=h(type.get("fdName"))%></td>
			<td><%=h(type.get("fdOrder"))%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
