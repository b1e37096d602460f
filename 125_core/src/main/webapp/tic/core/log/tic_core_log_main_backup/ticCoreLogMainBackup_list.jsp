<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.log.model.TicCoreLogMainBackup,com.sunbor.web.tag.Page"%>
<%-- The TicCoreLogMainBackup rows (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreLogMainBackup</title></head>
<body>
	<h1>TicCoreLogMainBackup</h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>funcName</th><th>fdIsErr</th><th>fdStartTime</th><th>fdEndTime</th><th>fdImportPar</th><th>fdExportPar</th><th>fdMessages</th></tr>
		<% for (Object o : queryPage.getList()) {
			TicCoreLogMainBackup row = (TicCoreLogMainBackup) o; %>
		<tr>
			<td><%=h(row.getFuncName())%></td>
			<td><%=h(row.getFdIsErr())%></td>
			<td><%=h(row.getFdStartTime())%></td>
			<td><%=h(row.getFdEndTime())%></td>
			<td><%=h(row.getFdImportPar())%></td>
			<td><%=h(row.getFdExportPar())%></td>
			<td><%=h(row.getFdMessages())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
