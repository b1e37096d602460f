<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The design of a login template: its name and its current settings. --%>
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
<title><%=msg("sys.profile.design.login")%></title>
</head>
<body>
	<h1><%=msg("sys.profile.design.login")%></h1>
	<p id="templateName"><%=h(request.getAttribute("templateName"))%></p>
	<pre id="config"><%=h(request.getAttribute("config"))%></pre>
</body>
</html>
