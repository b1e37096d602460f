<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.forms.SysSearchMainForm"%>
<%-- One saved search. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSearchMainForm form = (SysSearchMainForm) request.getAttribute("sysSearchMainForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysSearchMain.fdModelName")%>: <span id="fdModelName"><%=h(form.getFdModelName())%></span></p>
	<p><%=msg("sysSearchMain.fdCategory")%>: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
	<p><%=msg("sysSearchMain.fdCreateTime")%>: <%=h(form.getFdCreateTime())%> <%=h(form.getFdCreatorName())%></p>
</body>
</html>
