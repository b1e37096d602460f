<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscBaseSupplier records. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseSupplier", formName = "fsscBaseSupplierForm", action = "/fssc/base/fssc_base_supplier/fsscBaseSupplier.do";
	String[] fields = { "fdName", "fdCode", "fdCompany.fdName", "fdType", "fdTaxNo" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
