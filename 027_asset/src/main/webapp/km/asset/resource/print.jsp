<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%-- The cards chosen for printing (cards): the simple values of each. --%>
<%
	List<?> cards = (List<?>) request.getAttribute("cards");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>print</title></head>
<body>
	<% if (cards == null || cards.isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<% for (Object card : cards) { %>
	<table class="card" border="1">
		<% for (String f : fields(card)) { %>
		<tr><td><%=f%></td><td class="<%=f%>"><%=p(card, f)%></td></tr>
		<% } %>
	</table>
	<% } %>
	<% } %>
</body>
</html>
