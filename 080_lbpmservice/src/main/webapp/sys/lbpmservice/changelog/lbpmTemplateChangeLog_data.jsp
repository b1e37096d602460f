<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog,com.sunbor.web.tag.Page"%>
<%-- The change logs of templates' process definitions (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/changelog/lbpmTemplateChangeLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmTemplateChangeLog</title></head>
<body>
	<h1>LbpmTemplateChangeLog</h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdName</th><th>fdVersion</th><th>isLatestVersion</th><th>fdKey</th><th>fdIp</th><th>docCreator</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmTemplateChangeLog m = (LbpmTemplateChangeLog) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdName())%></td>
			<td><%=h(m.getFdVersion())%></td>
			<td><%=h(m.getIsLatestVersion())%></td>
			<td><%=h(m.getFdKey())%></td>
			<td><%=h(m.getFdIp())%></td>
			<td><%=h(m.getDocCreator() == null ? null : m.getDocCreator().getFdName())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>">view</a></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
