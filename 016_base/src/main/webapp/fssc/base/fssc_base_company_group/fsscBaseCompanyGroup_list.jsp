<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscBaseCompanyGroup records. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseCompanyGroup", formName = "fsscBaseCompanyGroupForm", action = "/fssc/base/fssc_base_company_group/fsscBaseCompanyGroup.do";
	String[] fields = { "fdName", "fdCode", "fdIsAvailable" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
