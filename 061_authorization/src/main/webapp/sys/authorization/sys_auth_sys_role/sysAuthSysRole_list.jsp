<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.model.SysAuthRole,com.sunbor.web.tag.Page"%>
<%-- The system roles (queryPage; modulePath keeps those of one module), by type. --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_sys_role/sysAuthSysRole.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthRole")%></title></head>
<body>
	<h1><%=msg("table.sysAuthRole")%></h1>
	<p><a href="<%=action%>?method=systemInit"><%=msg("sysAuthRole.init.name")%></a></p>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysAuthRole.fdName")%></th><th><%=msg("sysAuthRole.fdAlias")%></th><th><%=msg("sysAuthRole.fdModulePath")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysAuthRole role = (SysAuthRole) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(role.getFdId())%>"><%=h(text(role.getFdName()))%></a></td>
			<td><%=h(role.getFdAlias())%></td>
			<td><%=h(role.getFdModulePath())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(role.getFdId())%>"><%=msg("button.edit")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
