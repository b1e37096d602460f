<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%@ page import="com.sunbor.web.tag.Page"%>
<%-- The rows of the action's query (queryPage, or a list left in the request): the simple values of each. --%>
<%
	String action = action(request);
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<?> rows = queryPage != null ? queryPage.getList() : (List<?>) request.getAttribute("list");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>list</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<p><a id="add" href="<%=action%>?method=add">add</a></p>
	<% if (rows == null || rows.isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object row : rows) { %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=p(row, "fdId")%>"><%=p(row, "fdId")%></a></td>
			<% for (String f : fields(row)) { %>
			<td class="<%=f%>"><%=p(row, f)%></td>
			<% } %>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
	<% } %>
</body>
</html>
