<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscBudgetingPeriod records. --%>
<%
	String bundle = "fssc-budgeting", table = "fsscBudgetingPeriod", formName = "fsscBudgetingPeriodForm", action = "/fssc/budgeting/fssc_budgeting_period/fsscBudgetingPeriod.do";
	String[] fields = { "fdId" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
