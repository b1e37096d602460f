<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscCtripFiledMapping records. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripFiledMapping", formName = "fsscCtripFiledMappingForm", action = "/fssc/ctrip/fssc_ctrip_filed_mapping/fsscCtripFiledMapping.do";
	String[] fields = { "fdModelName", "fdApprovalNumber" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
