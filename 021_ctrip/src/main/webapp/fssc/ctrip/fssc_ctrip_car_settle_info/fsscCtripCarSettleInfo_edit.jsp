<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscCtripCarSettleInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripCarSettleInfo", formName = "fsscCtripCarSettleInfoForm", action = "/fssc/ctrip/fssc_ctrip_car_settle_info/fsscCtripCarSettleInfo.do";
	String[] fields = { "fdBatchNo", "fdCreateTime" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
