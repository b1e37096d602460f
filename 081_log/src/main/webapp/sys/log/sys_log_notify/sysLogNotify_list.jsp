<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.SysLogNotify,com.sunbor.web.tag.Page"%>
<%-- The notify log of a month (Elasticsearch). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/log/sys_log_notify/sysLogNotify.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogNotify")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogNotify")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLog.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLogNotify.fdCreateTime")%></th>
			<th><%=msg("sysLogNotify.fdSubject")%></th>
			<th><%=msg("sysLogNotify.fdNotifyType")%></th>
			<th><%=msg("sysLogNotify.fdNotifyTargets")%></th>
			<th><%=msg("sysLogNotify.fdDesc")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysLogNotify row = (SysLogNotify) o; %>
		<tr>
			<td><%=h(row.getFdCreateTime())%></td>
			<td><%=h(row.getFdSubject())%></td>
			<td><%=h(row.getFdNotifyType())%></td>
			<td><%=h(row.getFdNotifyTargets())%></td>
			<td><%=h(row.getFdDesc())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
