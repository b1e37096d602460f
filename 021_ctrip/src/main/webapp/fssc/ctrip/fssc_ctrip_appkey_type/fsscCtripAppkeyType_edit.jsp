<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscCtripAppkeyType record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripAppkeyType", formName = "fsscCtripAppkeyTypeForm", action = "/fssc/ctrip/fssc_ctrip_appkey_type/fsscCtripAppkeyType.do";
	String[] fields = { "fdAppType", "fdIsOpenBudgetControl" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
