<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscLedgerInvoice record. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerInvoice", formName = "fsscLedgerInvoiceForm", action = "/fssc/ledger/fssc_ledger_invoice/fsscLedgerInvoice.do";
	String[] fields = { "fdInvoiceNumber", "fdInvoiceCode" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
