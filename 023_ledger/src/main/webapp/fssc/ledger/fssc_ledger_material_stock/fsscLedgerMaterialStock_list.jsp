<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscLedgerMaterialStock records. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerMaterialStock", formName = "fsscLedgerMaterialStockForm", action = "/fssc/ledger/fssc_ledger_material_stock/fsscLedgerMaterialStock.do";
	String[] fields = { "fdCode", "fdUnit" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
