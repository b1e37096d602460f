<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPressLog,com.sunbor.web.tag.Page"%>
<%-- The press logs (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_press_log/lbpmPressLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmPressLog</title></head>
<body>
	<h1>LbpmPressLog</h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdProcessId</th><th>fdNodeId</th><th>fdActionKey</th><th>docCreator</th><th>fdPressed</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmPressLog m = (LbpmPressLog) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdProcessId())%></td>
			<td><%=h(m.getFdNodeId())%></td>
			<td><%=h(m.getFdActionKey())%></td>
			<td><%=h(m.getDocCreator() == null ? null : m.getDocCreator().getFdName())%></td>
			<td><%=h(m.getFdPressed() == null ? null : m.getFdPressed().getFdName())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>">view</a></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
