<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.SysLogUserOper,com.sunbor.web.tag.Page"%>
<%-- The user operation log (Elasticsearch). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/log/sys_log_user_oper/sysLogUserOper.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogUserOper")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogUserOper")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLog.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLogUserOper.fdCreateTime")%></th>
			<th><%=msg("sysLogUserOper.fdOperator")%></th>
			<th><%=msg("sysLogUserOper.fdIp")%></th>
			<th><%=msg("sysLogUserOper.fdModelDesc")%></th>
			<th><%=msg("sysLogUserOper.fdEventType")%></th>
			<th><%=msg("sysLogUserOper.fdSuccess")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysLogUserOper row = (SysLogUserOper) o; %>
		<tr>
			<td><%=h(row.getFdCreateTime())%></td>
			<td><%=h(row.getFdOperator())%></td>
			<td><%=h(row.getFdIp())%></td>
			<td><%=h(row.getFdModelDesc())%></td>
			<td><%=h(row.getFdEventType())%></td>
			<td><%=h(row.getFdSuccess())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
