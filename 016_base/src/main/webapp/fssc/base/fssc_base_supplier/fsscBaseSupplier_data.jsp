<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The suppliers (queryPage) for the pickers. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseSupplier", formName = "", action = null;
	String[] fields = { "fdName", "fdCode", "fdTaxNo", "fdType" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
