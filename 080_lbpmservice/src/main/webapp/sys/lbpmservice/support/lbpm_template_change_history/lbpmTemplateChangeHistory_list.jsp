<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplateChangeHistory,com.sunbor.web.tag.Page"%>
<%-- The changes of the process templates of categories (queryPage): each template's type from when to when. --%>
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
<head><meta charset="UTF-8"><title>LbpmTemplateChangeHistory</title></head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdMain</th><th>fdType</th><th>fdStartDate</th><th>fdEndDate</th><th>fdCreator</th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmTemplateChangeHistory m = (LbpmTemplateChangeHistory) o; %>
		<tr id="<%=h(m.getFdId())%>"><td><%=h(m.getFdMain() == null ? null : m.getFdMain().getFdName())%></td><td><%=h(m.getFdType())%></td>
			<td><%=h(m.getFdStartDate())%></td><td><%=h(m.getFdEndDate())%></td>
			<td><%=h(m.getFdCreator() == null ? null : m.getFdCreator().getFdName())%></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
