<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory,com.sunbor.web.tag.Page"%>
<%-- The tasks handled under authorizations (queryPage): the document of each, and a recover link where the task is still a proxy's. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-authorize");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static String name(com.selnotix.kmss.sys.organization.model.SysOrgElement e) {
		return e == null ? "" : h(e.getFdName());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmext/authorize/lbpmAuthorizeHistory.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map subjects = (Map) request.getAttribute("subjectMap"), urls = (Map) request.getAttribute("urltMap"),
			statuses = (Map) request.getAttribute("statusMap"), recover = (Map) request.getAttribute("canRecoverMap");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmAuthorizeHistory")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmAuthorizeHistory")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("lbpmAuthorizeHistory.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("lbpmAuthorizeHistory.fdAuthorizer")%></th>
			<th><%=msg("lbpmAuthorizeHistory.fdAuthorizedPerson")%></th>
			<th><%=msg("lbpmAuthorizeHistory.docSubject")%></th>
			<th><%=msg("lbpmAuthorizeHistory.fdStatus")%></th>
			<th><%=msg("lbpmAuthorizeHistory.fdCreateTime")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			LbpmAuthorizeHistory history = (LbpmAuthorizeHistory) o;
			String processId = history.getFdProcessId();
			Object subject = subjects == null ? null : subjects.get(processId), url = urls == null ? null : urls.get(processId); %>
		<tr id="<%=h(history.getFdId())%>">
			<td><%=name(history.getFdAuthorizer())%></td>
			<td><%=name(history.getFdAuthorizedPerson())%></td>
			<td><% if (url != null) { %><a href="<%=request.getContextPath()%><%=h(url)%>"><%=subject%></a><% } else { %><%=subject == null ? "" : subject%><% } %></td>
			<td><%=statuses == null ? "" : h(statuses.get(processId))%></td>
			<td><%=h(history.getFdCreateTime())%></td>
			<td><% if (recover != null && "true".equals(recover.get(history.getFdTaskId()))) { %><a href="<%=action%>?method=recoverProxy&fdId=<%=h(history.getFdId())%>"><%=msg("lbpmAuthorizeHistory.recoverProxy")%></a><% } %></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
