<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.model.KmsLogApp,com.sunbor.web.tag.Page"%>
<%-- The application log's rows (queryPage): the whole log (list) or one month's table (listMonth, fdMonthInfo). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogApp")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogApp")%> <span id="fdMonthInfo"><%=h(request.getAttribute("fdMonthInfo"))%></span></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsLog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsLogApp row = (KmsLogApp) o; %>
		<tr>
			<td><%=h(row.getFdSubject())%></td>
			<td><%=h(row.getFdOperatorName())%></td>
			<td><%=h(row.getFdOprateMethod())%></td>
			<td><%=h(row.getModuleName())%></td>
			<td><%=h(row.getOperateText())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
