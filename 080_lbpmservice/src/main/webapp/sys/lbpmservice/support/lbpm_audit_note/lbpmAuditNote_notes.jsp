<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote"%>
<%-- The audit notes of a process (auditNotes; flowLog for its run log; queryPage for the plain list), one row each. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Object rows = request.getAttribute("auditNotes");
	if (rows == null) rows = request.getAttribute("flowLog");
	if (rows == null && request.getAttribute("queryPage") != null) rows = ((com.sunbor.web.tag.Page) request.getAttribute("queryPage")).getList();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmAuditNote</title></head>
<body>
	<p>processStatus: <span id="processStatus"><%=h(request.getAttribute("processStatus"))%></span></p>
	<% if (rows == null || ((List<?>) rows).isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdFactNodeName</th><th>fdHandler</th><th>fdActionKey</th><th>fdAuditNote</th><th>fdCreateTime</th></tr>
		<% for (Object o : (List<?>) rows) {
			LbpmAuditNote m = (LbpmAuditNote) o; %>
		<tr id="<%=h(m.getFdId())%>"><td><%=h(m.getFdFactNodeName())%></td>
			<td><%=h(m.getFdHandler() == null ? null : m.getFdHandler().getFdName())%></td>
			<td><%=h(m.getFdActionKey())%></td><td><%=h(m.getFdAuditNote())%></td><td><%=h(m.getFdCreateTime())%></td></tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
