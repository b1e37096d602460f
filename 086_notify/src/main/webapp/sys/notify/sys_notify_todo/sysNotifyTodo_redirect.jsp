<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="../resource/page.jspf"%>
<%-- The document of a to-do (redirectto), or its address in a DingTalk client (message_url). --%>
<%
	Object url = request.getAttribute("redirectto");
	if (url == null) {
		url = request.getAttribute("message_url");
	}
	String link = url == null ? "" : url.toString();
	if (link.startsWith("/")) {
		link = request.getContextPath() + link;
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta http-equiv="refresh" content="0;url=<%=h(link)%>">
<title><%=msg("table.sysNotifyTodo")%></title>
</head>
<body>
	<p><a id="redirectto" href="<%=h(link)%>"><%=h(url)%></a></p>
	<% if (request.getAttribute("modelId") != null) { %>
	<p id="model"><%=h(request.getAttribute("modelName"))%> <%=h(request.getAttribute("modelId"))%></p>
	<% } %>
</body>
</html>
