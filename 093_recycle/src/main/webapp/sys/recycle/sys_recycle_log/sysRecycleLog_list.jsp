<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.recycle.model.SysRecycleLog,com.sunbor.web.tag.Page"%>
<%-- The recycle bin log (queryPage), of the model modelName when it is given. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-recycle");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/recycle/sys_recycle_log/sysRecycleLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysRecycleLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysRecycleLog")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysRecycleLog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysRecycleLog.docSubject")%></th>
			<th><%=msg("sysRecycleLog.fdModelName")%></th>
			<th><%=msg("sysRecycleLog.fdOptType")%></th>
			<th><%=msg("sysRecycleLog.fdOperator")%></th>
			<th><%=msg("sysRecycleLog.fdOptDate")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysRecycleLog log = (SysRecycleLog) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(log.getFdId())%>"><%=h(log.getDocSubject())%></a></td>
			<td><%=h(log.getFdModelName())%></td>
			<td><%=msg("sysRecycleLog.fdOptType." + log.getFdOptType())%></td>
			<td><%=log.getFdOperator() == null ? "" : h(log.getFdOperator().getFdName())%></td>
			<td><%=h(DateUtil.convertDateToString(log.getFdOptDate(), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
