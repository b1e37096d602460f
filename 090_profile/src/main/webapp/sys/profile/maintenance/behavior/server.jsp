<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- What the behaviour-analysis server answered (method=server): each value it sent, and its error. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("sys.profile.behavior.server", "sys-profile-behavior")%></title>
</head>
<body>
	<h1><%=ResourceUtil.getString("sys.profile.behavior.server", "sys-profile-behavior")%></h1>
	<p id="state"><%=h(request.getAttribute("state"))%></p>
	<p id="errorMsg"><%=h(request.getAttribute("errorMsg"))%></p>
	<dl id="answer">
		<% for (String name : java.util.Collections.list(request.getAttributeNames())) {
			if (name.indexOf('.') < 0 && !"state".equals(name) && !"errorMsg".equals(name)) { %>
		<dt><%=h(name)%></dt><dd><%=h(request.getAttribute(name))%></dd>
		<% } } %>
	</dl>
</body>
</html>
