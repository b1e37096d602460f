<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscLoanControl record. --%>
<%
	String bundle = "fssc-loan", table = "fsscLoanControl", formName = "fsscLoanControlForm", action = "/fssc/loan/fssc_loan_control/fsscLoanControl.do";
	String[] fields = { "fdValidity", "fdOrgsIds" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
