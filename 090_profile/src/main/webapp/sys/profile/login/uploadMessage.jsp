<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The answer to an uploaded login template: its message, and for a template already there the key and folder a replace names. --%>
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
	<%@ include file="/resource/jsp/messages.jspf"%>
	<% for (String name : new String[] { "successMessage", "errorMessage", "templateIsExists", "templateId", "folderName" }) { %>
	<p id="<%=name%>"><%=h(request.getAttribute(name))%></p>
	<% } %>
</body>
</html>
