<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscLedgerContract records. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerContract", formName = "fsscLedgerContractForm", action = "/fssc/ledger/fssc_ledger_contract/fsscLedgerContract.do";
	String[] fields = { "fdContractName", "fdContractCode" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
