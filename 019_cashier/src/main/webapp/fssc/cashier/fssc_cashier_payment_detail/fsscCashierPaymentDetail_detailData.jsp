<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.List"%>
<%@ include file="/fssc/base/resource/page.jspf"%>
<%-- The payment details of one document (detailList): payee, account, money and status. --%>
<%
	String[] fields = { "fdPayeeName", "fdPayeeAccount", "fdPaymentMoney", "fdStatus", "fdModelNumber" };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("fssc-cashier", "table.fsscCashierPaymentDetail")%></title>
</head>
<body>
	<table id="list" border="1">
		<tr><% for (String field : fields) { %><th><%=msg("fssc-cashier", "fsscCashierPaymentDetail." + field)%></th><% } %></tr>
		<% for (Object row : (List<?>) request.getAttribute("detailList")) { %>
		<tr id="<%=h(prop(row, "fdId"))%>"><% for (String field : fields) { %><td><%=h(prop(row, field))%></td><% } %></tr>
		<% } %>
	</table>
</body>
</html>
