<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%-- One record: each text property of the form. --%>
<%
	ActionForm form = form(request);
	String action = action(request);
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=form.getClass().getSimpleName()%></title></head>
<body>
	<% for (String f : fields(form)) { %>
	<p><%=f%>: <span id="<%=f%>"><%=p(form, f)%></span></p>
	<% } %>
	<p><a href="<%=action%>?method=edit&fdId=<%=p(form, "fdId")%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=p(form, "fdId")%>">delete</a></p>
</body>
</html>
