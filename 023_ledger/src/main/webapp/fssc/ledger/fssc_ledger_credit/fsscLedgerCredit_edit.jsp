<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscLedgerCredit record. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerCredit", formName = "fsscLedgerCreditForm", action = "/fssc/ledger/fssc_ledger_credit/fsscLedgerCredit.do";
	String[] fields = { "fdCreditNo", "fdPersonId" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
