<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCtripAppMessage records. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripAppMessage", formName = "fsscCtripAppMessageForm", action = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do";
	String[] fields = { "fdCompanyName", "fdAppKey" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
