<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscMobileInvoiceTitle record. --%>
<%
	String bundle = "fssc-mobile", table = "fsscMobileInvoiceTitle", formName = "fsscMobileInvoiceTitleForm", action = "/fssc/mobile/fssc_mobile_invoice_title/fsscMobileInvoiceTitle.do";
	String[] fields = { "docCreatorId" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
