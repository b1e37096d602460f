<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCtripOrderFlightInfo records. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripOrderFlightInfo", formName = "fsscCtripOrderFlightInfoForm", action = "/fssc/ctrip/fssc_ctrip_order_flight_info/fsscCtripOrderFlightInfo.do";
	String[] fields = { "fdUid", "fdRank" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
