<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- The modules whose documents a links entry may search (modelList), for the document of currModelName. --%>
<%
	List<?> modules = (List<?>) request.getAttribute("modelList");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.search")%></title></head>
<body>
	<h1><%=h(request.getAttribute("currModelName"))%></h1>
	<ul id="list">
	<% if (modules != null) for (Object o : modules) { %>
		<li><%=h(o)%></li>
	<% } %>
	</ul>
</body>
</html>
