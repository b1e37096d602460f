<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page of fsscBaseCacheConfig records. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseCacheConfig", formName = "fsscBaseCacheConfigForm", action = "/fssc/base/fssc_base_cache_config/fsscBaseCacheConfig.do";
	String[] fields = { "fdProperty", "fdValue", "fdAppType" };
%>
<%@ include file="/fssc/base/resource/list.jspf"%>
