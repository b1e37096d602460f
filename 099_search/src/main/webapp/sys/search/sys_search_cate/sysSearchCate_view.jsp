<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.forms.SysSearchCateForm"%>
<%-- One category of saved searches. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSearchCateForm form = (SysSearchCateForm) request.getAttribute("sysSearchCateForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysSearchCate.fdModelName")%>: <span id="fdModelName"><%=h(form.getFdModelName())%></span></p>
	<p><%=msg("sysSearchCate.fdParent")%>: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p><%=msg("sysSearchCate.fdOrder")%>: <%=h(form.getFdOrder())%></p>
</body>
</html>
