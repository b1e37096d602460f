<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCashierPayment records. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierPayment", formName = "fsscCashierPaymentForm", action = "/fssc/cashier/fssc_cashier_payment/fsscCashierPayment.do";
	String[] fields = { "docSubject", "fdModelNumber", "fdPaymentMoney", "fdCompany.fdName" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
