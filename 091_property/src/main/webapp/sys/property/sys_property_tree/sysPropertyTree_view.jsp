<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.property.forms.SysPropertyTreeForm"%>
<%-- One node of a property tree. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysPropertyTreeForm form = (SysPropertyTreeForm) request.getAttribute("sysPropertyTreeForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><span id="fdParentName"><%=h(form.getFdParentName())%></span> <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
</body>
</html>
