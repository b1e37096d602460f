<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.follow.model.SysFollowDoc,com.sunbor.web.tag.Page,net.sf.json.JSONObject"%>
<%-- The documents the current user's follows reached (queryPage rows: document, read flag, link id,
     follow), each with the name of its follow (fromJson by link id); forwards list and portlet. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-follow");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	JSONObject names = (JSONObject) request.getAttribute("fromJson");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysFollow.myFollowDoc")%></title>
</head>
<body>
	<h1><%=msg("sysFollow.myFollowDoc")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysFollow.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysFollow.docSubject")%></th>
			<th><%=msg("sysFollow.followName")%></th>
			<th><%=msg("sysFollow.isRead")%></th>
			<th><%=msg("sysFollow.docCreateTime")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			Object[] row = (Object[]) o;
			SysFollowDoc doc = (SysFollowDoc) row[0]; %>
		<tr>
			<td><%=h(doc.getDocSubject())%></td>
			<td><%=names == null ? "" : h(names.opt(String.valueOf(row[2])))%></td>
			<td><%=h(row[1])%></td>
			<td><%=h(DateUtil.convertDateToString(doc.getDocCreateTime(), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
