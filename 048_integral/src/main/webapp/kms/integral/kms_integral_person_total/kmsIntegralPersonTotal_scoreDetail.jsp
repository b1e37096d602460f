<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%-- A person's points detail of one kind (queryPage, newest first): module, rule, value in scoreUnit, time; the span of the page's rows. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>scoreDetail</title></head>
<body>
	<p id="person"><%=h(request.getAttribute("fdPersonName"))%></p>
	<p id="span"><%=h(request.getAttribute("date1"))%> - <%=h(request.getAttribute("date2"))%></p>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) { Object[] row = (Object[]) o; %>
		<tr><td class="module"><%=h(row[0])%></td><td class="rule"><%=h(row[1])%></td>
			<td class="value"><%=h(row[2])%> <%=h(request.getAttribute("scoreUnit"))%></td><td class="time"><%=h(row[3])%></td></tr>
		<% } %>
	</table>
</body>
</html>
