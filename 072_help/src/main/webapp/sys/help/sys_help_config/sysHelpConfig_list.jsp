<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.help.model.SysHelpConfig,com.sunbor.web.tag.Page"%>
<%-- The pages that have help (queryPage; q.fdModulePath keeps those of one module). --%>
<%
	String action = request.getContextPath() + "/sys/help/sys_help_config/sysHelpConfig.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysHelpConfig")%></title></head>
<body>
	<h1><%=msg("table.sysHelpConfig")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a>
		<a href="<%=action%>?method=getAllModule"><%=msg("sysHelpConfig.updateUrlData")%></a></p>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysHelpConfig.fdName")%></th><th><%=msg("sysHelpConfig.fdModuleName")%></th><th><%=msg("sysHelpConfig.fdUrl")%></th><th><%=msg("sysHelpConfig.fdStatus")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysHelpConfig cfg = (SysHelpConfig) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(cfg.getFdId())%>"><%=h(cfg.getFdName())%></a></td>
			<td><%=h(cfg.getFdModuleName())%></td>
			<td><%=h(cfg.getFdUrl())%></td>
			<td><%=h(cfg.getFdStatus())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(cfg.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(cfg.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
