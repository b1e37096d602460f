<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil,com.selnotix.kmss.util.SpringBeanUtil"%>
<%@ page import="com.selnotix.kmss.sys.auditlog.model.SysAuditlog,com.selnotix.kmss.sys.auditlog.service.ISysAuditlogService,com.sunbor.web.tag.Page,java.util.List,java.util.Arrays"%>
<%-- The audit logs (queryPage) of the live table (q.fdbuckupTime=0) or of a backup table, newest
     first unless orderby says otherwise; the search form narrows them. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-auditlog");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/auditlog/sys_auditlog/sysAuditlog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
	String table = StringUtil.isNull(request.getParameter("q.fdbuckupTime")) ? "0" : request.getParameter("q.fdbuckupTime");
	List optTypes = request.getParameterValues("q.fdOptType") == null ? null : Arrays.asList(request.getParameterValues("q.fdOptType"));
	List tables = ((ISysAuditlogService) SpringBeanUtil.getBean("sysAuditlogService")).getAuditBackTableList();
	// the query of this page, less its page number, for the paging links
	StringBuilder query = new StringBuilder("method=list");
	for (String name : request.getParameterMap().keySet()) {
		if (!"method".equals(name) && !"pageno".equals(name)) {
			for (String value : request.getParameterValues(name)) {
				query.append('&').append(h(java.net.URLEncoder.encode(name, "UTF-8"))).append('=').append(h(java.net.URLEncoder.encode(value, "UTF-8")));
			}
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAuditlog")%></title>
</head>
<body>
	<h1><%=msg("table.sysAuditlog")%></h1>
	<form id="search" method="get" action="<%=action%>">
		<input type="hidden" name="method" value="list">
		<input type="hidden" name="orderby" value="<%=h(StringUtil.isNull(request.getParameter("orderby")) ? "sysAuditlog.fdCreateTime" : request.getParameter("orderby"))%>">
		<input type="hidden" name="ordertype" value="<%=h(StringUtil.isNull(request.getParameter("ordertype")) ? "down" : request.getParameter("ordertype"))%>">
		<label><%=msg("sysAuditlog.fdbuckupTime")%> <select name="q.fdbuckupTime">
			<option value="0"><%=msg("sysAuditlog.fdbuckupTime.current")%></option>
			<% for (Object o : tables) { Object[] t = (Object[]) o; %>
			<option value="<%=h(t[0])%>"<%=table.equals(t[0]) ? " selected" : ""%>><%=h(t[1])%></option>
			<% } %>
		</select></label>
		<label><%=msg("sysAuditlog.fdSubject")%> <input type="text" name="q.fdSubject" value="<%=h(request.getParameter("q.fdSubject"))%>"></label>
		<label><%=msg("sysAuditlog.fdOperator")%> <input type="text" name="q.fdOperator" value="<%=h(request.getParameter("q.fdOperator"))%>"></label>
		<label><%=msg("sysAuditlog.fdModelName")%> <select id="fdModelName" name="q.fdModelName" multiple data-selected="<%=h(request.getParameter("q.fdModelName"))%>"></select></label>
		<label><%=msg("sysAuditlog.fdOptType")%> <select name="q.fdOptType" multiple>
			<% for (int i = 1; i <= 3; i++) { %>
			<option value="<%=i%>"<%=optTypes != null && optTypes.contains(String.valueOf(i)) ? " selected" : ""%>><%=msg("sysAuditlog.fdOptType." + i)%></option>
			<% } %>
		</select></label>
		<input type="submit" value="<%=msg("sysAuditlog.button.search")%>">
	</form>
	<script>
	// the audited modules (getModuleList: [{text, value}]) as the choices of the module filter
	fetch("<%=action%>?method=getModuleList").then(function(r) { return r.json(); }).then(function(list) {
		var select = document.getElementById("fdModelName");
		list.forEach(function(m) {
			var option = new Option(m.text, m.value, false, m.value == select.getAttribute("data-selected"));
			select.add(option);
		});
	});
	</script>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysAuditlog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysAuditlog.fdCreateTime")%></th>
			<th><%=msg("sysAuditlog.fdOperator")%></th>
			<th><%=msg("sysAuditlog.fdIp")%></th>
			<th><%=msg("sysAuditlog.fdOptType")%></th>
			<th><%=msg("sysAuditlog.fdModelName")%></th>
			<th><%=msg("sysAuditlog.fdSubject")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysAuditlog log = (SysAuditlog) o; %>
		<tr>
			<td><%=h(DateUtil.convertDateToString(log.getFdCreateTime(), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
			<td><%=h(log.getFdOperator())%></td>
			<td><%=h(log.getFdIp())%></td>
			<td><%=log.getFdOptType() == null ? "" : msg("sysAuditlog.fdOptType." + log.getFdOptType())%></td>
			<td><%=h(log.getFdModelName())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(log.getFdId())%><%=log.getFdBackUpKey() == null ? "" : "&fdBackUpKey=" + h(log.getFdBackUpKey())%>"><%=h(log.getFdSubject())%></a></td>
		</tr>
		<% } %>
	</table>
	<p><% if (queryPage.isHasPrePage()) { %><a href="<%=action%>?<%=query%>&pageno=<%=queryPage.getPageno() - 1%>">&lt;</a><% } %>
		<%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)
		<% if (queryPage.isHasNextPage()) { %><a href="<%=action%>?<%=query%>&pageno=<%=queryPage.getPageno() + 1%>">&gt;</a><% } %></p>
	<% } %>
</body>
</html>
