<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.SysLogSystem,com.sunbor.web.tag.Page"%>
<%-- The system log of a month (Elasticsearch). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/log/sys_log_system/sysLogSystem.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogSystem")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogSystem")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLog.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLogSystem.fdStartTime")%></th>
			<th><%=msg("sysLogSystem.fdSubject")%></th>
			<th><%=msg("sysLogSystem.fdType")%></th>
			<th><%=msg("sysLogSystem.fdServiceBean")%></th>
			<th><%=msg("sysLogSystem.fdSuccess")%></th>
			<th><%=msg("sysLogSystem.fdClientIp")%></th>
			<th><%=msg("sysLogSystem.fdDesc")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysLogSystem row = (SysLogSystem) o; %>
		<tr>
			<td><%=h(row.getFdStartTime())%></td>
			<td><%=h(row.getFdSubject())%></td>
			<td><%=h(row.getFdType())%></td>
			<td><%=h(row.getFdServiceBean())%></td>
			<td><%=h(row.getFdSuccess())%></td>
			<td><%=h(row.getFdClientIp())%></td>
			<td><%=h(row.getFdDesc())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
