<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.notify.model.SysNotifyCategory,com.sunbor.web.tag.Page"%>
<%-- The to-do categories (queryPage), list and select. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-notify");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/notify/sys_notify_category/sysNotifyCategory.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotifyCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotifyCategory")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysNotify.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysNotifyCategory.fdName")%></th>
			<th><%=msg("sysNotifyCategory.fdNo")%></th>
			<th><%=msg("sysNotifyCategory.fdOrder")%></th>
			<th><%=msg("sysNotifyCategory.fdCateType")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysNotifyCategory row = (SysNotifyCategory) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%><%=bak%>"><%=h(row.getFdName())%></a></td>
			<td><%=h(row.getFdNo())%></td>
			<td><%=h(row.getFdOrder())%></td>
			<td><%=h(row.getFdCateType())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
