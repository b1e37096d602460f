<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- Where method=uploadDesign redirects: whether the server took the analysis modules' settings, and its error. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("sys.profile.behavior.design", "sys-profile-behavior")%></title>
</head>
<body>
	<h1><%=ResourceUtil.getString("sys.profile.behavior.design", "sys-profile-behavior")%></h1>
	<p id="state"><%=h(request.getParameter("state"))%></p>
	<p id="errorMsg"><%=h(request.getParameter("errorMsg"))%></p>
</body>
</html>
