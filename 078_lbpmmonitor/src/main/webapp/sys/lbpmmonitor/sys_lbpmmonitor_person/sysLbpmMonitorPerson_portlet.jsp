<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess,com.sunbor.web.tag.Page"%>
<%-- The portal's view of the current user's processes (queryPage), newest first. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmmonitor");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map subjects = (Map) request.getAttribute("subjectMap"), urls = (Map) request.getAttribute("urltMap"),
			numbers = (Map) request.getAttribute("numberMap"), modules = (Map) request.getAttribute("moduleMap");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysLbpmMonitor.person.list")%></title>
</head>
<body>
	<h1><%=msg("sysLbpmMonitor.person.list")%></h1>
	<p><%=msg("sysLbpmMonitor.person.total")%>: <span id="total"><%=queryPage == null ? 0 : queryPage.getTotalrows()%></span></p>
	<% if (modules != null) { %>
	<ul id="modules">
		<% for (Object e : modules.entrySet()) {
			Map.Entry m = (Map.Entry) e; %>
		<li title="<%=h(m.getKey())%>"><%=h(m.getValue())%></li>
		<% } %>
	</ul>
	<% } %>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysLbpmMonitor.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysLbpmMonitor.person.docSubject")%></th>
			<th><%=msg("sysLbpmMonitor.person.fdNumber")%></th>
			<th><%=msg("sysLbpmMonitor.person.fdStatus")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			LbpmProcess p = (LbpmProcess) o;
			Object subject = subjects == null ? null : subjects.get(p.getFdId()), url = urls == null ? null : urls.get(p.getFdId()); %>
		<tr id="<%=h(p.getFdId())%>">
			<td><% if (url != null) { %><a href="<%=request.getContextPath()%><%=h(url)%>"><%=subject%></a><% } else { %><%=subject == null ? "" : subject%><% } %></td>
			<td><%=numbers == null ? "" : h(numbers.get(p.getFdId()))%></td>
			<td><%=h(p.getFdStatus())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
