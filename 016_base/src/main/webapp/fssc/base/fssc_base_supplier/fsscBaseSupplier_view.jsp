<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscBaseSupplier record. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseSupplier", formName = "fsscBaseSupplierForm", action = "/fssc/base/fssc_base_supplier/fsscBaseSupplier.do";
	String[] fields = { "fdName", "fdCode", "fdCompanyId", "fdCompanyName", "fdType", "fdTaxNo", "fdErpNo", "fdAddress", "fdPhoneNo", "fdSourceLink", "fdIsAvailable" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
