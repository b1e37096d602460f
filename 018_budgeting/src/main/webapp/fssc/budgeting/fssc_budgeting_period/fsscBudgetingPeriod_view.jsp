<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscBudgetingPeriod record. --%>
<%
	String bundle = "fssc-budgeting", table = "fsscBudgetingPeriod", formName = "fsscBudgetingPeriodForm", action = "/fssc/budgeting/fssc_budgeting_period/fsscBudgetingPeriod.do";
	String[] fields = { "fdId" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
