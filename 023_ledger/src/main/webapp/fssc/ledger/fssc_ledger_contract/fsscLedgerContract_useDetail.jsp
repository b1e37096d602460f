<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Map,com.sunbor.web.tag.Page"%>
<%@ include file="/fssc/base/resource/page.jspf"%>
<%-- The payments made under a contract (queryPage of rows from the payment module), each row's values. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("fssc-ledger", "table.fsscLedgerContract")%></title>
</head>
<body>
	<h1><%=h(request.getParameter("fdContractCode"))%></h1>
	<table id="list" border="1">
		<% for (Object row : queryPage.getList()) { %>
		<tr><% for (Object value : ((Map<?, ?>) row).values()) { %><td><%=h(value)%></td><% } %></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> (<%=queryPage.getList().size()%>)</p>
</body>
</html>
