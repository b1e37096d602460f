<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- A full text search entry: the key word, and the modules to search (entriesDesign). --%>
<%
	List<?> modules = (List<?>) request.getAttribute("entriesDesign");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelationEntry.fdType.1")%></title></head>
<body>
	<h1><%=msg("sysRelationEntry.fdType.1")%></h1>
	<p><label><%=msg("sysRelationEntry.fdKeyWord")%> <input type="text" name="fdKeyWord"></label></p>
	<ul id="list">
	<% if (modules != null) for (Object o : modules) { %>
		<li><%=h(o)%></li>
	<% } %>
	</ul>
</body>
</html>
