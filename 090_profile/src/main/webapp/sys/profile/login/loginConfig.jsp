<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.profile.model.SysLoginTemplate"%>
<%-- The login page templates: those of the extension point and those uploaded. --%>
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
<title><%=msg("sysProfile.loginTemplate")%></title>
</head>
<body>
	<h1><%=msg("sysProfile.loginTemplate")%></h1>
	<ul id="pluginTemps">
		<% java.util.List p = (java.util.List) request.getAttribute("pluginTemps");
		if (p != null) for (Object o : p) { SysLoginTemplate t = (SysLoginTemplate) o; %>
		<li><%=h(t.getFdKey())%>: <%=h(t.getFdName())%><%=Boolean.TRUE.equals(t.getFdDefault()) ? " *" : ""%></li>
		<% } %>
	</ul>
	<ul id="uploadTemps">
		<% java.util.List u = (java.util.List) request.getAttribute("uploadTemps");
		if (u != null) for (Object o : u) { SysLoginTemplate t = (SysLoginTemplate) o; %>
		<li><%=h(t.getFdKey())%>: <%=h(t.getFdName())%><%=Boolean.TRUE.equals(t.getFdDefault()) ? " *" : ""%></li>
		<% } %>
	</ul>
</body>
</html>
