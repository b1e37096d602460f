<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscBaseMaterialInfo record. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseMaterialInfo", formName = "fsscBaseMaterialInfoForm", action = "/fssc/base/fssc_base_material_info/fsscBaseMaterialInfo.do";
	String[] fields = { "fdName", "fdCode", "fdTypeId", "fdTypeName", "fdUnit", "fdIsInventory", "fdStatus", "fdIsAvailable" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
