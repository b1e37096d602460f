<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- A view on a phone: its form (appName, fdAppModelId) and the form's operations the user may use (jsonOperList). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(request.getAttribute("appName"))%></title></head>
<body>
	<h1 id="appName"><%=h(request.getAttribute("appName"))%></h1>
	<p id="fdAppModelId"><%=h(request.getAttribute("fdAppModelId"))%></p>
	<p id="createOperId"><%=h(request.getAttribute("createOperId"))%></p>
	<p id="jsonOperList"><%=h(request.getAttribute("jsonOperList"))%></p>
</body>
</html>
