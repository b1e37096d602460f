<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscMobileInvoiceTitle records. --%>
<%
	String bundle = "fssc-mobile", table = "fsscMobileInvoiceTitle", formName = "fsscMobileInvoiceTitleForm", action = "/fssc/mobile/fssc_mobile_invoice_title/fsscMobileInvoiceTitle.do";
	String[] fields = { "fdId", "docCreator.fdName" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
