<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCtripCountry records. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripCountry", formName = "fsscCtripCountryForm", action = "/fssc/ctrip/fssc_ctrip_country/fsscCtripCountry.do";
	String[] fields = { "fdName", "fdNameEn" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
