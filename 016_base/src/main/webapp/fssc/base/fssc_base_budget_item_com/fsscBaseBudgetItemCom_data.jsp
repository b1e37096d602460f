<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The budget items of a company (queryPage) for the pickers. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseBudgetItemCom", formName = "", action = null;
	String[] fields = { "fdName", "fdCode", "fdCompany.fdName" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
