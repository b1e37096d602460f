<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.model.SysAuthArea,com.sunbor.web.tag.Page"%>
<%-- The areas (queryPage): the available ones, or with isAvailable=false the invalidated ones. --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_area/sysAuthArea.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthArea")%></title></head>
<body>
	<h1><%=msg("table.sysAuthArea")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysAuthArea.fdName")%></th><th><%=msg("sysAuthArea.fdParent")%></th><th><%=msg("sysAuthArea.fdOrder")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysAuthArea area = (SysAuthArea) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(area.getFdId())%>"><%=h(area.getFdName())%></a></td>
			<td><%=area.getFdParent() == null ? "" : h(((SysAuthArea) area.getFdParent()).getFdName())%></td>
			<td><%=h(area.getFdOrder())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(area.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=invalidate&fdId=<%=h(area.getFdId())%>"><%=msg("sysAuthArea.invalidate")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
