<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCashierModelConfig records. --%>
<%
	String bundle = "fssc-cashier", table = "fsscCashierModelConfig", formName = "fsscCashierModelConfigForm", action = "/fssc/cashier/fssc_cashier_model_config/fsscCashierModelConfig.do";
	String[] fields = { "fdName", "fdModelName", "fdPath" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
