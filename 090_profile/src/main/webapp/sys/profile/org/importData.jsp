<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The result of an organisation import (resultMsg). --%>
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
<title><%=msg("sys.profile.org.organizational")%></title>
</head>
<body>
	<h1><%=msg("sys.profile.org.organizational")%></h1>
	<p id="resultMsg"><%=h(request.getAttribute("resultMsg"))%></p>
</body>
</html>
