<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.help.model.SysHelpMain,com.sunbor.web.tag.Page"%>
<%-- The help documents (queryPage; q.fdModulePath keeps those of one module). --%>
<%
	String action = request.getContextPath() + "/sys/help/sys_help_main/sysHelpMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysHelpMain")%></title></head>
<body>
	<h1><%=msg("table.sysHelpMain")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a>
		<a href="<%=action%>?method=analyzePage"><%=msg("sysHelpMain.analyze")%></a></p>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysHelpMain.docSubject")%></th><th><%=msg("sysHelpMain.fdModuleName")%></th><th><%=msg("sysHelpMain.docStatus")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysHelpMain main = (SysHelpMain) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(main.getFdId())%>"><%=h(main.getDocSubject())%></a></td>
			<td><%=h(main.getFdModuleName())%></td>
			<td><%=h(main.getDocStatus())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(main.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=updateToPublish&fdId=<%=h(main.getFdId())%>"><%=msg("sysHelpMain.publish")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(main.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
