<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCashierRuleConfig records. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierRuleConfig", formName = "fsscCashierRuleConfigForm", action = "/fssc/cashier/fssc_cashier_rule_config/fsscCashierRuleConfig.do";
	String[] fields = { "fdName", "fdCashierModelConfig.fdName", "fdIsAvailable" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
