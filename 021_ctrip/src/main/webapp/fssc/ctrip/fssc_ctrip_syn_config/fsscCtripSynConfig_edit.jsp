<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscCtripSynConfig record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripSynConfig", formName = "fsscCtripSynConfigForm", action = "/fssc/ctrip/fssc_ctrip_syn_config/fsscCtripSynConfig.do";
	String[] fields = { "fdSynStartTime", "fdSynEndTime" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
