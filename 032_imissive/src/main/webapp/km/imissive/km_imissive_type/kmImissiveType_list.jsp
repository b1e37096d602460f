<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveType,com.sunbor.web.tag.Page"%>
<%-- The document types (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveType")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveType")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveType.fdName")%></th>
			<th><%=msg("kmImissiveType.fdOrder")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveType type = (KmImissiveType) o; %>
		<tr id="<%=h(type.getFdId())%>">
			<td><%=h(type.getFdName())%></td>
			<td><%=h(type.getFdOrder())%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
