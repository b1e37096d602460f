<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList,com.sunbor.web.tag.Page"%>
<%-- The lines of this system's own sendings, one a unit (queryPage). --%>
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
<title><%=msg("table.kmImissiveRegDetailList")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRegDetailList")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveRegDetailList.fdReg")%></th>
			<th><%=msg("kmImissiveRegDetailList.fdUnit")%></th>
			<th><%=msg("kmImissiveRegDetailList.fdType")%></th>
			<th><%=msg("kmImissiveRegDetailList.fdStatus")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveRegDetailList detail = (KmImissiveRegDetailList) o; %>
		<tr id="<%=h(detail.getFdId())%>">
			<td><%=detail.getFdReg() == null ? "" : h(detail.getFdReg().getFdName())%></td>
			<td><%=detail.getFdUnit() == null ? "" : h(detail.getFdUnit().getFdName())%></td>
			<td><%=h(detail.getFdType())%></td>
			<td><%=h(detail.getFdStatus())%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
