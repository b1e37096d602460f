<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscBaseCompanyGroup record. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseCompanyGroup", formName = "fsscBaseCompanyGroupForm", action = "/fssc/base/fssc_base_company_group/fsscBaseCompanyGroup.do";
	String[] fields = { "fdName", "fdCode", "fdParentId", "fdParentName", "fdIsAvailable", "docCreatorName" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
