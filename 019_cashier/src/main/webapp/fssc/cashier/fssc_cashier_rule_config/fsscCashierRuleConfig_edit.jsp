<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscCashierRuleConfig record. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierRuleConfig", formName = "fsscCashierRuleConfigForm", action = "/fssc/cashier/fssc_cashier_rule_config/fsscCashierRuleConfig.do";
	String[] fields = { "fdName", "fdCashierModelConfigId", "fdCashierModelConfigName", "fdIsAvailable", "fdRuleFormula", "fdRuleText", "fdMoneyFormula", "fdMoneyText", "fdPaymentTypeFormula", "fdMaxMoney" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
