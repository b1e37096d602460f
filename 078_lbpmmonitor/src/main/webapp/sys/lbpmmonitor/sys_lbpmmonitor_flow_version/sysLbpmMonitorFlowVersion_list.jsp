<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.sunbor.web.tag.Page"%>
<%-- The current versions of the process templates (queryPage rows: id, name, model name, category id, key, version, creator, create time), with their runs. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmmonitor");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmmonitor/sys_lbpmmonitor_flow_version/sysLbpmMonitorFlowVersion.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map runs = (Map) request.getAttribute("processCountMap"), finished = (Map) request.getAttribute("finishedProcessCountMap"),
			modules = (Map) request.getAttribute("moduleNameMap"), categories = (Map) request.getAttribute("templateNameMap");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysLbpmMonitor.flowVersion.list")%></title>
</head>
<body>
	<h1><%=msg("sysLbpmMonitor.flowVersion.list")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLbpmMonitor.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLbpmMonitor.flowVersion.fdName")%></th>
			<th><%=msg("sysLbpmMonitor.flowVersion.module")%></th>
			<th><%=msg("sysLbpmMonitor.flowVersion.category")%></th>
			<th><%=msg("sysLbpmMonitor.flowVersion.fdVersion")%></th>
			<th><%=msg("sysLbpmMonitor.flowVersion.processCount")%></th>
			<th><%=msg("sysLbpmMonitor.flowVersion.finishedCount")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			Object[] row = (Object[]) o; %>
		<tr id="<%=h(row[0])%>">
			<td><a href="<%=action%>?method=view&fdId=<%=h(row[0])%>"><%=h(row[1])%></a></td>
			<td><%=h(modules.get(row[0]))%></td>
			<td><%=h(categories.get(row[0]))%></td>
			<td><%=h(row[5])%></td>
			<td><%=h(runs.get(row[0]))%></td>
			<td><%=h(finished.get(row[0]))%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
