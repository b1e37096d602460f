<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscMobileInvoiceTitle record. --%>
<%
	String bundle = "fssc-mobile", table = "fsscMobileInvoiceTitle", formName = "fsscMobileInvoiceTitleForm", action = "/fssc/mobile/fssc_mobile_invoice_title/fsscMobileInvoiceTitle.do";
	String[] fields = { "fdId", "docCreatorName" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
