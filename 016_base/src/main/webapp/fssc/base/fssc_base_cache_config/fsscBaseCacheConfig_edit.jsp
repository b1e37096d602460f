<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A new or an existing fsscBaseCacheConfig record. --%>
<%
	String bundle = "fssc-base", table = "fsscBaseCacheConfig", formName = "fsscBaseCacheConfigForm", action = "/fssc/base/fssc_base_cache_config/fsscBaseCacheConfig.do";
	String[] fields = { "fdProperty", "fdValue", "fdAppType", "fdRandom", "fdLastLongTime", "fdExpiresIn" };
%>
<%@ include file="/fssc/base/resource/edit.jspf"%>
