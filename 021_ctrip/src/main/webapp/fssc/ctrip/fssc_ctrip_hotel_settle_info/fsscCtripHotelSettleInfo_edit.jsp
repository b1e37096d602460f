<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscCtripHotelSettleInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripHotelSettleInfo", formName = "fsscCtripHotelSettleInfoForm", action = "/fssc/ctrip/fssc_ctrip_hotel_settle_info/fsscCtripHotelSettleInfo.do";
	String[] fields = { "fdUid", "fdDetailType" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
