<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig,com.sunbor.web.tag.Page"%>
<%-- The token settings records (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-authentication-token");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTokenConfig")%></title>
</head>
<body>
	<h1><%=msg("table.sysTokenConfig")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("sysTokenConfig.fdAlgorithm")%></th><th><%=msg("sysTokenConfig.fdCron")%></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysTokenConfig tokenConfig = (SysTokenConfig) o; %>
		<tr>
			<td><a href="<%=request.getContextPath()%>/sys/authentication/token/sys_token_config/sysTokenConfig.do?method=view&fdId=<%=h(tokenConfig.getFdId())%>"><%=h(tokenConfig.getFdAlgorithm())%></a></td>
			<td><%=h(tokenConfig.getFdCron())%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
