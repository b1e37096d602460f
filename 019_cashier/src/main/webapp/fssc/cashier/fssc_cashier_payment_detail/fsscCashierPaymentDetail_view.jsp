<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCashierPaymentDetail record. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierPaymentDetail", formName = "fsscCashierPaymentDetailForm", action = "/fssc/cashier/fssc_cashier_payment_detail/fsscCashierPaymentDetail.do";
	String[] fields = { "fdPayeeName", "fdPayeeAccount", "fdPayeeBankName", "fdPaymentMoney", "fdStatus", "fdModelId", "fdModelName", "fdModelNumber", "docMainId" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
