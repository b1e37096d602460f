<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmHistoryAuditNote"%>
<%-- The earlier texts of an audit note and its current one last (lbpmHistoryAuditNotes). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmHistoryAuditNote</title></head>
<body>
	<table id="list" border="1">
		<tr><th>fdAuditNote</th><th>fdHandler</th><th>fdCreateTime</th></tr>
		<% for (Object o : (List<?>) request.getAttribute("lbpmHistoryAuditNotes")) {
			LbpmHistoryAuditNote m = (LbpmHistoryAuditNote) o; %>
		<tr><td><%=h(m.getFdAuditNote())%></td><td><%=h(m.getFdHandler() == null ? null : m.getFdHandler().getFdName())%></td>
			<td><%=h(m.getFdCreateTime())%></td></tr>
		<% } %>
	</table>
</body>
</html>
