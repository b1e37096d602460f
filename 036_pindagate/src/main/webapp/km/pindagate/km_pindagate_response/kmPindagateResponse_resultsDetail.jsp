<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.sunbor.web.tag.Page"%>
<%-- The answers of a survey, a row an answer sheet (queryPage), under the title cells the service builds. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>resultsDetail</title></head>
<body>
	<table id="list" border="1">
		<tr><%=request.getAttribute("titleHtml")%></tr>
		<% for (Object row : queryPage.getList()) { %>
		<tr><td><%=h(row instanceof Object[] ? java.util.Arrays.toString((Object[]) row) : row)%></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
