<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCashierPaymentDetail records. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierPaymentDetail", formName = "fsscCashierPaymentDetailForm", action = "/fssc/cashier/fssc_cashier_payment_detail/fsscCashierPaymentDetail.do";
	String[] fields = { "fdPayeeName", "fdPayeeAccount", "fdPaymentMoney", "fdStatus", "fdModelNumber" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
