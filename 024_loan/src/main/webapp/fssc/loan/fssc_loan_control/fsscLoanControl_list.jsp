<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscLoanControl records. --%>
<%
	String bundle = "fssc-loan", table = "fsscLoanControl", formName = "fsscLoanControlForm", action = "/fssc/loan/fssc_loan_control/fsscLoanControl.do";
	String[] fields = { "fdValidity" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
