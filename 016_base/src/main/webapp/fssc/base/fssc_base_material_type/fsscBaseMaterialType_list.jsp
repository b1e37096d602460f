<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscBaseMaterialType records. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseMaterialType", formName = "fsscBaseMaterialTypeForm", action = "/fssc/base/fssc_base_material_type/fsscBaseMaterialType.do";
	String[] fields = { "fdName", "fdCode", "fdIsAvailable" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
