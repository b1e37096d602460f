<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.unit.model.KmImissiveUnit,com.sunbor.web.tag.Page"%>
<%-- The units (queryPage), of the category parentId when it is given. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-unit");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/unit/km_imissive_unit/kmImissiveUnit.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveUnit")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveUnit")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveUnit.fdName")%></th>
			<th><%=msg("kmImissiveUnit.fdShortName")%></th>
			<th><%=msg("kmImissiveUnit.fdCode")%></th>
			<th><%=msg("kmImissiveUnit.fdNature")%></th>
			<th><%=msg("kmImissiveUnit.fdCategory")%></th>
			<th><%=msg("kmImissiveUnit.fdIsAvailable")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveUnit unit = (KmImissiveUnit) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(unit.getFdId())%>"><%=h(unit.getFdName())%></a></td>
			<td><%=h(unit.getFdShortName())%></td>
			<td><%=h(unit.getFdCode())%></td>
			<td><%=h(unit.getFdNature())%></td>
			<td><%=unit.getFdCategory() == null ? "" : h(unit.getFdCategory().getFdName())%></td>
			<td><%=h(unit.getFdIsAvailable())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
