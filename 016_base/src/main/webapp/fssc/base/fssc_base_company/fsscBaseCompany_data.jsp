<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The companies (queryPage) for the pickers. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseCompany", formName = "", action = null;
	String[] fields = { "fdName", "fdCode", "fdAccountCurrency.fdName" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
