<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate"%>
<%-- One template: the runs (all and finished) of each of its versions. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmmonitor");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmTemplate template = (LbpmTemplate) request.getAttribute("lbpmTemplate");
	List runs = (List) request.getAttribute("processCountList"), finished = (List) request.getAttribute("finishedProcessCountList");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysLbpmMonitor.flowVersion.list")%></title>
</head>
<body>
	<h1 id="fdName"><%=template == null ? "" : h(template.getFdName())%></h1>
	<p><%=msg("sysLbpmMonitor.flowVersion.category")%>: <span id="templateName"><%=h(request.getAttribute("templateName"))%></span></p>
	<table id="runs" border="1">
		<tr>
			<th><%=msg("sysLbpmMonitor.flowVersion.fdVersion")%></th>
			<th><%=msg("sysLbpmMonitor.flowVersion.processCount")%></th>
		</tr>
		<% for (Object o : runs) {
			Object[] row = (Object[]) o; %>
		<tr><td><%=h(row[0])%></td><td class="runs"><%=h(row[1])%></td></tr>
		<% } %>
	</table>
	<table id="finished" border="1">
		<tr>
			<th><%=msg("sysLbpmMonitor.flowVersion.fdVersion")%></th>
			<th><%=msg("sysLbpmMonitor.flowVersion.finishedCount")%></th>
		</tr>
		<% for (Object o : finished) {
			Object[] row = (Object[]) o; %>
		<tr><td><%=h(row[0])%></td><td class="finished"><%=h(row[1])%></td></tr>
		<% } %>
	</table>
</body>
</html>
