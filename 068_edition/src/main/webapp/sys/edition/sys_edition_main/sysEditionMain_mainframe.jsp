<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The number of a new version: above the lowest (min) and below the next main version (max). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-edition");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysEditionMain.newVersion")%></title>
</head>
<body>
	<h1><%=msg("sysEditionMain.newVersion")%></h1>
	<p><%=msg("sysEditionMain.newVersion.min")%> <span id="min"><%=h(request.getParameter("min"))%></span></p>
	<p><%=msg("sysEditionMain.newVersion.max")%> <span id="max"><%=h(request.getParameter("max"))%></span></p>
</body>
</html>
