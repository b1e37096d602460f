<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscLedgerMaterial record. --%>
<%
	String bundle = "fssc-ledger", table = "fsscLedgerMaterial", formName = "fsscLedgerMaterialForm", action = "/fssc/ledger/fssc_ledger_material/fsscLedgerMaterial.do";
	String[] fields = { "fdCode", "fdUnit" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
