<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The currencies (queryPage) for the pickers. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseCurrency", formName = "", action = null;
	String[] fields = { "fdName", "fdNameEn", "fdSymbol", "fdChar" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
