<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- Whether a module has the version asked for (versionMatch). --%>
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
	<p id="versionMatch"><%=h(request.getAttribute("versionMatch"))%></p>
</body>
</html>
