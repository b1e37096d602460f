<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscBaseMaterialInfo records. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseMaterialInfo", formName = "fsscBaseMaterialInfoForm", action = "/fssc/base/fssc_base_material_info/fsscBaseMaterialInfo.do";
	String[] fields = { "fdName", "fdCode", "fdType.fdName", "fdUnit" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
