<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.Enumeration"%>
<%-- The values the action left in the request (index.4m: createUrl, network, isAuth; error: errcode, errmsg). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>mall</title></head>
<body>
	<% for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
		String name = e.nextElement();
		if (name.indexOf('.') < 0 && name.indexOf('_') < 0) { %>
	<p><%=name%>: <span id="<%=name%>"><%=StringUtil.XMLEscape(String.valueOf(request.getAttribute(name)))%></span></p>
	<% } } %>
</body>
</html>
