<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="props.jspf"%>
<%-- A record (its form): each plain property in a span named by it. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>view</title></head>
<body>
	<% for (Map.Entry<String, String> e : props(form(request)).entrySet()) { %>
	<p><%=e.getKey()%>: <span id="<%=e.getKey()%>"><%=h(e.getValue())%></span></p>
	<% } %>
</body>
</html>
