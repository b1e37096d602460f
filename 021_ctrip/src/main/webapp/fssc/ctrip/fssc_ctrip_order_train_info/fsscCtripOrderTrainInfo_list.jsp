<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCtripOrderTrainInfo records. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripOrderTrainInfo", formName = "fsscCtripOrderTrainInfoForm", action = "/fssc/ctrip/fssc_ctrip_order_train_info/fsscCtripOrderTrainInfo.do";
	String[] fields = { "fdOrderAmount", "fdDealAmount" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
