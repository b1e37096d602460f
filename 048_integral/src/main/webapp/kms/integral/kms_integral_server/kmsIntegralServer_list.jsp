<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.model.KmsIntegralServer,com.sunbor.web.tag.Page"%>
<%-- The points servers (queryPage), started or stopped. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/integral/kms_integral_server/kmsIntegralServer.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralServer")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralServer")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsIntegral.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) { KmsIntegralServer row = (KmsIntegralServer) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%>"><%=h(row.getFdName())%></a></td>
			<td><%=h(row.getFdDatabaseType())%></td>
			<td><%=h(row.getFdStartOrStop())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
