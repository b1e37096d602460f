<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.BaseSysLogError,com.sunbor.web.tag.Page"%>
<%-- The error log (queryPage, isBak=true: its backup), newest first. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/log/sys_log_error/sysLogError.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogError")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogError")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLog.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLogError.fdCreateTime")%></th>
			<th><%=msg("sysLogError.fdOperator")%></th>
			<th><%=msg("sysLogError.fdIp")%></th>
			<th><%=msg("sysLogError.fdUrl")%></th>
			<th><%=msg("sysLogError.fdMethod")%></th>
			<th><%=msg("sysLogError.fdBrowser")%></th>
			<th><%=msg("sysLogError.fdEquipment")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			BaseSysLogError row = (BaseSysLogError) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%><%=bak%>"><%=h(row.getFdCreateTime())%></a></td>
			<td><%=h(row.getFdOperator())%></td>
			<td><%=h(row.getFdIp())%></td>
			<td><%=h(row.getFdUrl())%></td>
			<td><%=h(row.getFdMethod())%></td>
			<td><%=h(row.getFdBrowser())%></td>
			<td><%=h(row.getFdEquipment())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
