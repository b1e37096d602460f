<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The loans with money left that a data call asks for. --%>
<%
	String bundle = "fssc-loan", table = "fsscLoanMain", formName = null, action = null;
	String[] fields = { "docSubject", "docNumber", "fdLoanPerson.fdName" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
