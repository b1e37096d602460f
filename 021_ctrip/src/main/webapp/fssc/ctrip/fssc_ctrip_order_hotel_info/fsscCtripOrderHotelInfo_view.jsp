<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripOrderHotelInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripOrderHotelInfo", formName = "fsscCtripOrderHotelInfoForm", action = "/fssc/ctrip/fssc_ctrip_order_hotel_info/fsscCtripOrderHotelInfo.do";
	String[] fields = { "fdJourneyNo", "fdUid" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
