<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscBaseMaterialType record. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseMaterialType", formName = "fsscBaseMaterialTypeForm", action = "/fssc/base/fssc_base_material_type/fsscBaseMaterialType.do";
	String[] fields = { "fdName", "fdCode", "fdIsAvailable", "docCreatorName" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
