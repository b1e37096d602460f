<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo,com.sunbor.web.tag.Page"%>
<%-- The business authorizations of persons and posts (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-businessauth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmext/businessauth/lbpmExtBusinessAuthInfo.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuthInfo")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtBusinessAuthInfo")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("lbpmExtBusinessAuthInfo.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("lbpmExtBusinessAuthInfo.fdNumber")%></th>
			<th><%=msg("lbpmExtBusinessAuthInfo.fdAuthorizedPersonId")%></th>
			<th><%=msg("lbpmExtBusinessAuthInfo.fdAuthorizedPostId")%></th>
			<th><%=msg("lbpmExtBusinessAuthInfo.fdScope")%></th>
			<th><%=msg("lbpmExtBusinessAuthInfo.docStatus")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			LbpmExtBusinessAuthInfo m = (LbpmExtBusinessAuthInfo) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdNumber())%></a></td>
			<td><%=h(m.getFdAuthorizedPerson() == null ? null : m.getFdAuthorizedPerson().getFdName())%></td>
			<td><%=h(m.getFdAuthorizedPost() == null ? null : m.getFdAuthorizedPost().getFdName())%></td>
			<td><%=h(m.getFdScope())%></td>
			<td><%=h(m.getDocStatus())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
