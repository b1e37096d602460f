<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.third.ywork.model.YworkCategoryConfig,com.sunbor.web.tag.Page"%>
<%-- The categories chosen for the modules (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkCategoryConfig</title></head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdName</th><th>fdModelId</th><th>fdModelName</th><th>fdIsAvai</th><th>fdModule</th></tr>
		<% for (Object o : queryPage.getList()) {
			YworkCategoryConfig row = (YworkCategoryConfig) o; %>
		<tr>
			<td><%=h(row.getFdName())%></td>
			<td><%=h(row.getFdModelId())%></td>
			<td><%=h(row.getFdModelName())%></td>
			<td><%=h(row.getFdIsAvai())%></td>
			<td><%=h(row.getFdModule() == null ? null : row.getFdModule().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
