<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripOrderFlightInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripOrderFlightInfo", formName = "fsscCtripOrderFlightInfoForm", action = "/fssc/ctrip/fssc_ctrip_order_flight_info/fsscCtripOrderFlightInfo.do";
	String[] fields = { "fdUid", "fdRank" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
