<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPrivilegeLog,com.sunbor.web.tag.Page"%>
<%-- The privileged operations on processes (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_privilege_log/lbpmPrivilegeLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmPrivilegeLog</title></head>
<body>
	<h1>LbpmPrivilegeLog</h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdSubject</th><th>fdActionKey</th><th>fdActionName</th><th>fdModelName</th><th>fdIpAddr</th><th>fdHandler</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmPrivilegeLog m = (LbpmPrivilegeLog) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdSubject())%></td>
			<td><%=h(m.getFdActionKey())%></td>
			<td><%=h(m.getFdActionName())%></td>
			<td><%=h(m.getFdModelName())%></td>
			<td><%=h(m.getFdIpAddr())%></td>
			<td><%=h(m.getFdHandler() == null ? null : m.getFdHandler().getFdName())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>">view</a></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
