<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscBaseCompanyGroup record. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseCompanyGroup", formName = "fsscBaseCompanyGroupForm", action = "/fssc/base/fssc_base_company_group/fsscBaseCompanyGroup.do";
	String[] fields = { "fdName", "fdCode", "fdParentId", "fdParentName", "fdIsAvailable", "docCreatorName" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
