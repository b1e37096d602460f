<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow,com.sunbor.web.tag.Page"%>
<%-- The sub-flows the user may edit (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_embedded_subflow/lbpmEmbeddedSubFlowIndex.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmEmbeddedSubFlow</title></head>
<body>
	<h1>LbpmEmbeddedSubFlow</h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdName</th><th>fdDesc</th><th>docCategory</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmEmbeddedSubFlow m = (LbpmEmbeddedSubFlow) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdName())%></td>
			<td><%=h(m.getFdDesc())%></td>
			<td><%=h(m.getDocCategory() == null ? null : m.getDocCategory().getFdName())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>">view</a></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
