<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.model.SysAuthCategory,com.sunbor.web.tag.Page"%>
<%-- The categories of roles (queryPage). --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_category/sysAuthCategory.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthCategory")%></title></head>
<body>
	<h1><%=msg("table.sysAuthCategory")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysAuthCategory.fdName")%></th><th><%=msg("sysAuthCategory.fdOrder")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysAuthCategory cate = (SysAuthCategory) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(cate.getFdId())%>"><%=h(cate.getFdName())%></a></td>
			<td><%=h(cate.getFdOrder())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(cate.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(cate.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
