<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscLedgerMaterial records. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerMaterial", formName = "fsscLedgerMaterialForm", action = "/fssc/ledger/fssc_ledger_material/fsscLedgerMaterial.do";
	String[] fields = { "fdCode", "fdUnit" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
