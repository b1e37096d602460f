<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripCountry record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripCountry", formName = "fsscCtripCountryForm", action = "/fssc/ctrip/fssc_ctrip_country/fsscCtripCountry.do";
	String[] fields = { "fdName", "fdNameEn" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
