<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.BaseSysLogApp,com.sunbor.web.tag.Page"%>
<%-- The app log (queryPage, isBak=true: its backup), newest first. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/log/sys_log_app/sysLogApp.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogApp")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogApp")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLog.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLogApp.fdCreateTime")%></th>
			<th><%=msg("sysLogApp.fdOperator")%></th>
			<th><%=msg("sysLogApp.fdIp")%></th>
			<th><%=msg("sysLogApp.fdUrl")%></th>
			<th><%=msg("sysLogApp.fdMethod")%></th>
			<th><%=msg("sysLogApp.fdParaMethod")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			BaseSysLogApp row = (BaseSysLogApp) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%><%=bak%>"><%=h(row.getFdCreateTime())%></a></td>
			<td><%=h(row.getFdOperator())%></td>
			<td><%=h(row.getFdIp())%></td>
			<td><%=h(row.getFdUrl())%></td>
			<td><%=h(row.getFdMethod())%></td>
			<td><%=h(row.getFdParaMethod())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
