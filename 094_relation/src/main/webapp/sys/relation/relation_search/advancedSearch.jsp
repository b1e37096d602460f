<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- The advanced full text search: the text, and the modules to search (entriesDesign). --%>
<%
	List<?> modules = (List<?>) request.getAttribute("entriesDesign");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.search")%></title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/sys/relation/relationSearch.do?method=search&type=1">
		<p><label><%=msg("sysRelation.search")%> <input type="text" name="queryString" value="<%=h(request.getAttribute("queryString"))%>"></label></p>
		<% if (modules != null) for (Object o : modules) { %>
		<p><%=h(o)%></p>
		<% } %>
		<p><input type="submit" value="<%=msg("sysRelation.search")%>"></p>
	</form>
</body>
</html>
