<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.SysLogBak,com.sunbor.web.tag.Page"%>
<%-- The months of a year (q.fdYear) with their backup, clean and recovery states. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/log/sys_log_bak/sysLogBak.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogBak")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogBak")%></h1>
	<p id="currentMonth"><%=h(request.getAttribute("currentMonth"))%></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLog.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLogBak.fdMonth")%></th>
			<th><%=msg("sysLogBak.fdYear")%></th>
			<th><%=msg("sysLogBak.fdBackupStatus")%></th>
			<th><%=msg("sysLogBak.fdCleanStatus")%></th>
			<th><%=msg("sysLogBak.fdRecoveryStatus")%></th>
			<th><%=msg("sysLogBak.fdDesc")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysLogBak row = (SysLogBak) o; %>
		<tr>
			<td><%=h(row.getFdMonth())%></td>
			<td><%=h(row.getFdYear())%></td>
			<td><%=h(row.getFdBackupStatus())%></td>
			<td><%=h(row.getFdCleanStatus())%></td>
			<td><%=h(row.getFdRecoveryStatus())%></td>
			<td><%=h(row.getFdDesc())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
