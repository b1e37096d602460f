<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCtripAppkeyType records. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripAppkeyType", formName = "fsscCtripAppkeyTypeForm", action = "/fssc/ctrip/fssc_ctrip_appkey_type/fsscCtripAppkeyType.do";
	String[] fields = { "fdAppType", "fdIsOpenBudgetControl" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
