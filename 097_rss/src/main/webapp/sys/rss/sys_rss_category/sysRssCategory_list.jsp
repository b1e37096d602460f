<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rss.model.SysRssCategory,com.sunbor.web.tag.Page"%>
<%-- The RSS categories (queryPage); each opens the feeds of its category. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rss");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/rss/sys_rss_category/sysRssCategory.do";
	String feeds = request.getContextPath() + "/sys/rss/sys_rss_main/sysRssMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysRssCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysRssCategory")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("sysRss.button.add")%></a>
		<a id="all" href="<%=feeds%>?method=list"><%=msg("sysRssMain.all")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysRss.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysRssCategory.fdName")%></th>
			<th><%=msg("sysRssCategory.fdParent")%></th>
			<th><%=msg("sysRssCategory.fdOrder")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysRssCategory cate = (SysRssCategory) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(cate.getFdId())%>"><%=h(cate.getFdName())%></a></td>
			<td><%=cate.getFdParent() == null ? "" : h(cate.getFdParent().getFdName())%></td>
			<td><%=h(cate.getFdOrder())%></td>
			<td><a href="<%=feeds%>?method=list&cateid=<%=h(cate.getFdId())%>"><%=msg("sysRssCategory.feeds")%></a>
				<a href="<%=action%>?method=add&parentId=<%=h(cate.getFdId())%>"><%=msg("sysRss.button.add")%></a>
				<a href="<%=action%>?method=edit&fdId=<%=h(cate.getFdId())%>"><%=msg("sysRss.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(cate.getFdId())%>"><%=msg("sysRss.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
