<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.model.SysRelationForeignParam"%>
<%-- The search parameters of the modules of other systems (queryPage). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysRelationForeignParam")%></title></head>
<body>
	<h1><%=msg("table.sysRelationForeignParam")%></h1>
	<p><a id="add" href="<%=request.getContextPath()%>/sys/relation/sys_relation_foreign_param/sysRelationForeignParam.do?method=add"><%=msg("button.add")%></a></p>
	<% if (empty(queryPage)) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysRelationForeignParam.fdParamName")%></th><th><%=msg("sysRelationForeignParam.fdParam")%></th>
			<th><%=msg("sysRelationForeignParam.fdParamType")%></th><th><%=msg("sysRelationForeignParam.fdModule")%></th><th></th></tr>
	<% for (Object o : queryPage.getList()) {
		SysRelationForeignParam p = (SysRelationForeignParam) o; %>
		<tr>
			<td><a href="<%=request.getContextPath()%>/sys/relation/sys_relation_foreign_param/sysRelationForeignParam.do?method=view&fdId=<%=h(p.getFdId())%>"><%=h(p.getFdParamName())%></a></td>
			<td><%=h(p.getFdParam())%></td>
			<td><%=h(p.getFdParamType())%></td>
			<td><%=p.getSysRelationForeignModule() == null ? "" : h(p.getSysRelationForeignModule().getFdModuleName())%></td>
			<td><a href="<%=request.getContextPath()%>/sys/relation/sys_relation_foreign_param/sysRelationForeignParam.do?method=edit&fdId=<%=h(p.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=request.getContextPath()%>/sys/relation/sys_relation_foreign_param/sysRelationForeignParam.do?method=delete&fdId=<%=h(p.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
	<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
