<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthForm"%>
<%-- One record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-businessauth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmExtBusinessAuthForm form = (LbpmExtBusinessAuthForm) request.getAttribute("lbpmExtBusinessAuthForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuth")%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("lbpmExtBusinessAuth.fdName")%>: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p><%=msg("lbpmExtBusinessAuth.fdNumber")%>: <span id="fdNumber"><%=h(form.getFdNumber())%></span></p>
	<p><%=msg("lbpmExtBusinessAuth.fdType")%>: <span id="fdType"><%=h(form.getFdType())%></span></p>
	<p><%=msg("lbpmExtBusinessAuth.fdCategoryId")%>: <span id="fdCategoryId"><%=h(form.getFdCategoryId())%></span></p>
	<p><%=msg("lbpmExtBusinessAuth.fdCategoryName")%>: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
	<p><%=msg("lbpmExtBusinessAuth.fdIsNotDelegate")%>: <span id="fdIsNotDelegate"><%=h(form.getFdIsNotDelegate())%></span></p>
	<p><%=msg("lbpmExtBusinessAuth.fdDesc")%>: <span id="fdDesc"><%=h(form.getFdDesc())%></span></p>
</body>
</html>
