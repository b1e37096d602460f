<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveRedHeadTemplate,com.sunbor.web.tag.Page"%>
<%-- The KmImissiveRedHeadTemplate records (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/km/imissive/km_imissive_redhead_template/kmImissiveRedHeadTemplate.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveRedHeadTemplate")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRedHeadTemplate")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("kmImissive.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveRedHeadTemplate.fdName")%></th>
			<th><%=msg("kmImissiveRedHeadTemplate.fdType")%></th>
			<th><%=msg("kmImissiveRedHeadTemplate.fdOrder")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveRedHeadTemplate m = (KmImissiveRedHeadTemplate) o; %>
		<tr>
			<td><%=h(m.getFdName())%></td>
			<td><%=h(m.getFdType())%></td>
			<td><%=h(m.getFdOrder())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdId())%></a></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
