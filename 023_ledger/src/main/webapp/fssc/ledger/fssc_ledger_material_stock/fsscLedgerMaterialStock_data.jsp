<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The fsscLedgerMaterialStock records a data call asks for. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerMaterialStock", formName = "fsscLedgerMaterialStockForm", action = null;
	String[] fields = { "fdCode", "fdUnit" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
