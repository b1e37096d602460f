<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsage,com.sunbor.web.tag.Page"%>
<%-- The usual opinions (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_usage/lbpmUsage.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmUsage</title></head>
<body>
	<h1>LbpmUsage</h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdUsageContent</th><th>fdIsSysSetup</th><th>fdIsAppend</th><th>fdCreator</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmUsage m = (LbpmUsage) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdUsageContent())%></td>
			<td><%=h(m.getFdIsSysSetup())%></td>
			<td><%=h(m.getFdIsAppend())%></td>
			<td><%=h(m.getFdCreator() == null ? null : m.getFdCreator().getFdName())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>">view</a></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
