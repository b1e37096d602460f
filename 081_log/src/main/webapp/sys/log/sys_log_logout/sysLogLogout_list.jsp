<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.BaseSysLogLogout,com.sunbor.web.tag.Page"%>
<%-- The logout log (queryPage, isBak=true: its backup), newest first. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/log/sys_log_logout/sysLogLogout.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogLogout")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogLogout")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLog.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLogLogout.fdCreateTime")%></th>
			<th><%=msg("sysLogLogout.fdOperator")%></th>
			<th><%=msg("sysLogLogout.fdIp")%></th>
			<th><%=msg("sysLogLogout.fdBrowser")%></th>
			<th><%=msg("sysLogLogout.fdEquipment")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			BaseSysLogLogout row = (BaseSysLogLogout) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%><%=bak%>"><%=h(row.getFdCreateTime())%></a></td>
			<td><%=h(row.getFdOperator())%></td>
			<td><%=h(row.getFdIp())%></td>
			<td><%=h(row.getFdBrowser())%></td>
			<td><%=h(row.getFdEquipment())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
