<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCashierModelConfig record. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierModelConfig", formName = "fsscCashierModelConfigForm", action = "/fssc/cashier/fssc_cashier_model_config/fsscCashierModelConfig.do";
	String[] fields = { "fdName", "fdModelName", "fdPath", "fdCategoryName", "fdCategoryPropertyName" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
