<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Map"%>
<%-- The fsscLedgerMaterialStock records a data call asks for; with the stock data (valMap), what is left of each. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerMaterialStock", formName = "fsscLedgerMaterialStockForm", action = null;
	String[] fields = { "fdCode", "fdUnit" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
<% Map<?, ?> valMap = (Map<?, ?>) request.getAttribute("valMap");
	if (valMap != null) { %>
<table id="left" border="1">
	<% for (Map.Entry<?, ?> e : valMap.entrySet()) { %>
	<tr id="left-<%=h(e.getKey())%>"><th><%=msg(bundle, "fsscLedgerMaterialStock.fdLeft")%></th><td><%=h(((Map<?, ?>) e.getValue()).get("fdLeft"))%></td></tr>
	<% } %>
</table>
<% } %>
