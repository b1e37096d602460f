<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripPaymentMapping record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripPaymentMapping", formName = "fsscCtripPaymentMappingForm", action = "/fssc/ctrip/fssc_ctrip_payment_mapping/fsscCtripPaymentMapping.do";
	String[] fields = {  };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
