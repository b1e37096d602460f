<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- A full text search for a relation entry (queryString) and what it found (queryPage). --%>
<%@ include file="/resource/jsp/messages.jspf"%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.search")%></title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/sys/relation/relationSearch.do?method=search">
		<input type="text" name="queryString" value="<%=h(request.getParameter("queryString"))%>">
		<input type="submit" value="<%=msg("sysRelation.search")%>">
	</form>
	<p><%=h(request.getAttribute("searchInfo"))%></p>
	<% if (!empty(queryPage)) for (Object o : queryPage.getList()) { %>
	<p><%=h(o)%></p>
	<% } %>
</body>
</html>
