<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCashierPayment record. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierPayment", formName = "fsscCashierPaymentForm", action = "/fssc/cashier/fssc_cashier_payment/fsscCashierPayment.do";
	String[] fields = { "docSubject", "fdCompanyId", "fdCompanyName", "fdModelId", "fdModelName", "fdModelNumber", "fdPaymentMoney", "fdModelUrl" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
