<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.authentication.identity.model.SysAuthenValidateLog,com.sunbor.web.tag.Page"%>
<%-- The identity validation attempts (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-authentication-identity");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/authentication/identity/sys_authen_validate_log/sysAuthenValidateLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAuthenValidateLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysAuthenValidateLog")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysAuthenValidateLog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysAuthenValidateLog.fdRequesttime")%></th>
			<th><%=msg("sysAuthenValidateLog.fdValidateType")%></th>
			<th><%=msg("sysAuthenValidateLog.fdResult")%></th>
			<th><%=msg("sysAuthenValidateLog.fdClientip")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysAuthenValidateLog log = (SysAuthenValidateLog) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(log.getFdId())%>"><%=h(DateUtil.convertDateToString(log.getFdRequesttime(), "datetime", request.getLocale()))%></a></td>
			<td><%=h(log.getFdValidateType())%></td>
			<td><%=log.getFdResult()%></td>
			<td><%=h(log.getFdClientip())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
