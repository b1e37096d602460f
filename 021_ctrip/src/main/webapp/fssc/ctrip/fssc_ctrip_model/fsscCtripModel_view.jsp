<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripModel record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripModel", formName = "fsscCtripModelForm", action = "/fssc/ctrip/fssc_ctrip_model/fsscCtripModel.do";
	String[] fields = { "fdCateKey", "fdCategoryName" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
