<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscCashierPayment record. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierPayment", formName = "fsscCashierPaymentForm", action = "/fssc/cashier/fssc_cashier_payment/fsscCashierPayment.do";
	String[] fields = { "docSubject", "fdCompanyId", "fdCompanyName", "fdModelId", "fdModelName", "fdModelNumber", "fdPaymentMoney", "fdModelUrl" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
