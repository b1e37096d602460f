<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscLoanControl record. --%>
<%
	String bundle = "fssc-loan", table = "fsscLoanControl", formName = "fsscLoanControlForm", action = "/fssc/loan/fssc_loan_control/fsscLoanControl.do";
	String[] fields = { "fdValidity", "fdOrgsNames" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
