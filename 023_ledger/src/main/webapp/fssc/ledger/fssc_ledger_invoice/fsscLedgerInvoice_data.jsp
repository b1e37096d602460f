<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The fsscLedgerInvoice records a data call asks for. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerInvoice", formName = "fsscLedgerInvoiceForm", action = null;
	String[] fields = { "fdInvoiceNumber", "fdInvoiceCode" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
