<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="props.jspf"%>
<%-- A new (add: save) or an existing (edit: update) record: a field for each plain property of its form. --%>
<%
	Object form = form(request);
	Map<String, String> props = props(form);
	boolean isAdd = "add".equals(props.get("method_GET"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>edit</title></head>
<body>
	<form method="post" action="<%=h(request.getAttribute("javax.servlet.forward.request_uri"))%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<% for (Map.Entry<String, String> e : props.entrySet()) { %>
		<p><label><%=e.getKey()%> <input type="text" name="<%=e.getKey()%>" value="<%=h(e.getValue())%>"></label></p>
		<% } %>
		<p><input type="submit"></p>
	</form>
</body>
</html>
