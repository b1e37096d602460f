<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List"%>
<%@ include file="/fssc/base/resource/page.jspf"%>
<%-- The invoices chosen for printing (forms), one block each. --%>
<%
	String bundle = "fssc-ledger";
	List<?> forms = (List<?>) request.getAttribute("forms");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg(bundle, "table.fsscLedgerInvoice")%></title>
</head>
<body>
	<% if (forms != null) { for (Object form : forms) { %>
	<div class="invoice">
		<p><%=msg(bundle, "fsscLedgerInvoice.fdInvoiceNumber")%>: <span class="fdInvoiceNumber"><%=h(prop(form, "fdInvoiceNumber"))%></span></p>
		<p><%=msg(bundle, "fsscLedgerInvoice.fdInvoiceCode")%>: <span class="fdInvoiceCode"><%=h(prop(form, "fdInvoiceCode"))%></span></p>
	</div>
	<% } } %>
</body>
</html>
