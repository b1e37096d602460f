<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The browsers users are told to use (kmssCustomBrowser). --%>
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
<title><%=msg("module.sys.profile")%></title>
</head>
<body>
	<h1><%=msg("module.sys.profile")%></h1>
	<p id="kmssCustomBrowser"><%=h(request.getAttribute("kmssCustomBrowser"))%></p>
</body>
</html>
