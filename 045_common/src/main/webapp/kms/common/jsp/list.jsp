<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.sunbor.web.tag.Page"%>
<%@ include file="props.jspf"%>
<%-- A list page (queryPage, or the list in queryList): one row a record, its plain properties. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	java.util.List<?> rows = queryPage != null ? queryPage.getList() : (java.util.List<?>) request.getAttribute("queryList");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>list</title></head>
<body>
	<% if (rows == null || rows.isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object row : rows) { %>
		<tr>
			<% for (Map.Entry<String, String> e : props(row).entrySet()) { %>
			<td class="<%=e.getKey()%>"><%=h(e.getValue())%></td>
			<% } %>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
	<% } %>
</body>
</html>
