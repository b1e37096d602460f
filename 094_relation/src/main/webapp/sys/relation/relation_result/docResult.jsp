<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- The results of a relation entry as rows of docSubject, linkUrl and docCreateInfo (queryPage). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.results")%></title></head>
<body>
	<% if (empty(queryPage)) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
	<% for (Object o : queryPage.getList()) {
		Map<?, ?> row = o instanceof Map ? (Map<?, ?>) o : Collections.singletonMap("docSubject", o); %>
		<tr><td><a href="<%=h(row.get("linkUrl"))%>"><%=h(row.get("docSubject"))%></a></td><td><%=h(row.get("docCreateInfo"))%></td></tr>
	<% } %>
	</table>
	<% } %>
</body>
</html>
