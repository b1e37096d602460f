<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripOrderCar record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripOrderCar", formName = "fsscCtripOrderCarForm", action = "/fssc/ctrip/fssc_ctrip_order_car/fsscCtripOrderCar.do";
	String[] fields = { "fdOrderAmount", "fdDealAmount" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
