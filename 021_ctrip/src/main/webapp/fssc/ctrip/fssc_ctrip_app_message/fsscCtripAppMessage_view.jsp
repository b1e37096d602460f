<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripAppMessage record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripAppMessage", formName = "fsscCtripAppMessageForm", action = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do";
	String[] fields = { "fdCompanyName", "fdAppKey" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
