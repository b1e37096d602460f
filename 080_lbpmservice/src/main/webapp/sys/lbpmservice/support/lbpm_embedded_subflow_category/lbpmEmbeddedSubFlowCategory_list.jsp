<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlowCategory,com.sunbor.web.tag.Page"%>
<%-- The categories of embedded sub-flows (queryPage). --%>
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
<head><meta charset="UTF-8"><title>LbpmEmbeddedSubFlowCategory</title></head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdName</th><th>fdParent</th><th>fdOrder</th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmEmbeddedSubFlowCategory m = (LbpmEmbeddedSubFlowCategory) o; %>
		<tr id="<%=h(m.getFdId())%>"><td><%=h(m.getFdName())%></td>
			<td><%=h(m.getFdParent() == null ? null : ((LbpmEmbeddedSubFlowCategory) m.getFdParent()).getFdName())%></td><td><%=h(m.getFdOrder())%></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
