<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The original texts of one message key of a module, per language (messageMap). --%>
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
<title><%=msg("sysProfile.i18n.original")%></title>
</head>
<body>
	<h1><%=msg("sysProfile.i18n.original")%></h1>
	<p id="moduleName"><%=h(request.getAttribute("moduleName"))%></p>
	<p id="messageKey"><%=h(request.getAttribute("messageKey"))%></p>
	<dl id="messages">
		<% java.util.Map<?, ?> map = (java.util.Map<?, ?>) request.getAttribute("messageMap");
		if (map != null) for (java.util.Map.Entry<?, ?> e : map.entrySet()) { %>
		<dt><%=h(e.getKey())%></dt><dd><%=h(e.getValue())%></dd>
		<% } %>
	</dl>
</body>
</html>
