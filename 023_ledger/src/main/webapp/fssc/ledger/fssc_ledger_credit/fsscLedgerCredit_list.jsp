<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscLedgerCredit records. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerCredit", formName = "fsscLedgerCreditForm", action = "/fssc/ledger/fssc_ledger_credit/fsscLedgerCredit.do";
	String[] fields = { "fdCreditNo", "fdPerson.fdName" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
