<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscCtripAirSettleInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripAirSettleInfo", formName = "fsscCtripAirSettleInfoForm", action = "/fssc/ctrip/fssc_ctrip_air_settle_info/fsscCtripAirSettleInfo.do";
	String[] fields = { "fdSequence", "fdCreateTime" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
