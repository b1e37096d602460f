<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.component.dbop.model.CompDbcp,com.sunbor.web.tag.Page"%>
<%-- The data sources (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "component-dbop");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/component/dbop/compDbcp.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.compDbcp")%></title>
</head>
<body>
	<h1><%=msg("table.compDbcp")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("compDbcp.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("compDbcp.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("compDbcp.fdName")%></th>
			<th><%=msg("compDbcp.fdType")%></th>
			<th><%=msg("compDbcp.fdUrl")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			CompDbcp dbcp = (CompDbcp) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(dbcp.getFdId())%>"><%=h(dbcp.getFdName())%></a></td>
			<td><%=h(dbcp.getFdType())%></td>
			<td><%=h(dbcp.getFdUrl())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(dbcp.getFdId())%>"><%=msg("compDbcp.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(dbcp.getFdId())%>"><%=msg("compDbcp.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
