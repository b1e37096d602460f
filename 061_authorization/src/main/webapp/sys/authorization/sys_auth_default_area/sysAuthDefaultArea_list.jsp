<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea,com.sunbor.web.tag.Page"%>
<%-- The default areas of the users (queryPage). --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_default_area/sysAuthDefaultArea.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthDefaultArea")%></title></head>
<body>
	<h1><%=msg("table.sysAuthDefaultArea")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysAuthDefaultArea.loginUser")%></th><th><%=msg("sysAuthDefaultArea.authArea")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysAuthDefaultArea da = (SysAuthDefaultArea) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(da.getFdId())%>"><%=da.getLoginUser() == null ? "" : h(da.getLoginUser().getFdName())%></a></td>
			<td><%=da.getAuthArea() == null ? "" : h(da.getAuthArea().getFdName())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(da.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(da.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
