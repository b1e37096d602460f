<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripCarSettleInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripCarSettleInfo", formName = "fsscCtripCarSettleInfoForm", action = "/fssc/ctrip/fssc_ctrip_car_settle_info/fsscCtripCarSettleInfo.do";
	String[] fields = { "fdRecordId", "fdOrderId" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
