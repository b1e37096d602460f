<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEventsLog,com.sunbor.web.tag.Page"%>
<%-- The event settings logged for process templates (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_events_log/lbpmEventsLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmEventsLog</title></head>
<body>
	<h1>LbpmEventsLog</h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdProcessTemplateId</th><th>fdNodesName</th><th>fdEventType</th><th>fdEventName</th><th>fdEventListener</th><th>fdOperationContent</th><th>fdCreatorName</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmEventsLog m = (LbpmEventsLog) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdProcessTemplateId())%></td>
			<td><%=h(m.getFdNodesName())%></td>
			<td><%=h(m.getFdEventType())%></td>
			<td><%=h(m.getFdEventName())%></td>
			<td><%=h(m.getFdEventListener())%></td>
			<td><%=h(m.getFdOperationContent())%></td>
			<td><%=h(m.getFdCreatorName())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>">view</a></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
