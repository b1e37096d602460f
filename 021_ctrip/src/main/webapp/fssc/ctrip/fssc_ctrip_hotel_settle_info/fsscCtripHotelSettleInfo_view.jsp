<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripHotelSettleInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripHotelSettleInfo", formName = "fsscCtripHotelSettleInfoForm", action = "/fssc/ctrip/fssc_ctrip_hotel_settle_info/fsscCtripHotelSettleInfo.do";
	String[] fields = { "fdRecordId", "fdOrderId" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
