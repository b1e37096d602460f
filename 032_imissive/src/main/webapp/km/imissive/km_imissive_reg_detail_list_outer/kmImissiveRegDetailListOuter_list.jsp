<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter,com.sunbor.web.tag.Page"%>
<%-- The documents data centers handed this system's units (queryPage). --%>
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
<title><%=msg("table.kmImissiveRegDetailListOuter")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRegDetailListOuter")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveRegDetailListOuter.fdRegName")%></th>
			<th><%=msg("kmImissiveRegDetailListOuter.fdRegNo")%></th>
			<th><%=msg("kmImissiveRegDetailListOuter.fdFromUnit")%></th>
			<th><%=msg("kmImissiveRegDetailListOuter.fdUnit")%></th>
			<th><%=msg("kmImissiveRegDetailListOuter.fdStatus")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveRegDetailListOuter outer = (KmImissiveRegDetailListOuter) o; %>
		<tr id="<%=h(outer.getFdId())%>">
			<td><%=h(outer.getFdRegName())%></td>
			<td><%=h(outer.getFdRegNo())%></td>
			<td><%=outer.getFdFromUnit() == null ? "" : h(outer.getFdFromUnit().getFdName())%></td>
			<td><%=outer.getFdUnit() == null ? "" : h(outer.getFdUnit().getFdName())%></td>
			<td><%=h(outer.getFdStatus())%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
