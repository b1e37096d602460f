<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- Who opened a related document from a document (detailInfo, of queryPage). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<?> logs = (List<?>) request.getAttribute("detailInfo");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysRelationDocLog")%></title></head>
<body>
	<h1><%=msg("table.sysRelationDocLog")%></h1>
	<% if (logs == null || logs.isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<form method="post" action="<%=request.getContextPath()%>/sys/relation/relationDoc.do?method=deleteDocLog">
	<table id="list" border="1">
		<tr><th><%=msg("sysRelationDocLog.fdMainSubject")%></th><th><%=msg("sysRelationDocLog.fdRelationSubject")%></th>
			<th><%=msg("sysRelationDocLog.docCreator")%></th><th><%=msg("sysRelationDocLog.fdAuthOpener")%></th></tr>
	<% for (Object o : logs) {
		Map<?, ?> log = (Map<?, ?>) o; %>
		<tr>
			<td><input type="checkbox" name="List_Selected" value="<%=h(log.get("fdId"))%>">
				<a href="<%=h(log.get("mainUrl"))%>"><%=h(log.get("mainSubject"))%></a></td>
			<td><a href="<%=h(log.get("actionUrl"))%>"><%=h(log.get("relationSubject"))%></a></td>
			<td><%=h(log.get("docCreator"))%> <%=h(log.get("docCreateTime"))%></td>
			<td><%=h(log.get("authOpener"))%></td>
		</tr>
	<% } %>
	</table>
	<p><input type="submit" value="<%=msg("button.delete")%>"></p>
	</form>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
