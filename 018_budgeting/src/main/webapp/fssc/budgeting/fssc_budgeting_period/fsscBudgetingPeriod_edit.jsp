<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscBudgetingPeriod record. --%>
<%
	String bundle = "fssc-budgeting", table = "fsscBudgetingPeriod", formName = "fsscBudgetingPeriodForm", action = "/fssc/budgeting/fssc_budgeting_period/fsscBudgetingPeriod.do";
	String[] fields = {};
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
