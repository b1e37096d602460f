<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.util.version.Description"%>
<%-- The version of one module (description) and its changes. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-profile");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysProfile.version")%></title>
</head>
<body>
	<h1><%=msg("sysProfile.version")%></h1>
	<% Description d = (Description) request.getAttribute("description"); %>
	<p id="module"><%=d == null ? "" : h(d.getModule().getModulePath() + " " + d.getModule().getModuleName() + " " + d.getModule().getBaseline())%></p>
	<p id="modifyList"><%=h(request.getAttribute("modifyList"))%></p>
</body>
</html>
