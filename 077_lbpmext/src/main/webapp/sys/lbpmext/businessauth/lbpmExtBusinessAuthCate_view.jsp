<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthCateForm"%>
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
	LbpmExtBusinessAuthCateForm form = (LbpmExtBusinessAuthCateForm) request.getAttribute("lbpmExtBusinessAuthCateForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuthCate")%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("lbpmExtBusinessAuthCate.fdName")%>: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthCate.fdParentId")%>: <span id="fdParentId"><%=h(form.getFdParentId())%></span></p>
</body>
</html>
