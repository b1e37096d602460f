<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory,com.sunbor.web.tag.Page"%>
<%-- The categories (queryPage) of the personal, public or all categories action that forwarded
     here; each opens the bookmarks filed under it. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-bookmark");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + request.getAttribute("javax.servlet.forward.servlet_path");
	String marks = request.getContextPath() + "/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysBookmarkCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysBookmarkCategory")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("sysBookmark.button.add")%></a>
		<a href="<%=marks%>?method=list"><%=msg("table.sysBookmarkMain")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysBookmark.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysBookmarkCategory.fdName")%></th>
			<th><%=msg("sysBookmarkCategory.fdParent")%></th>
			<th><%=msg("sysBookmarkCategory.fdOrder")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysBookmarkCategory cate = (SysBookmarkCategory) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(cate.getFdId())%>"><%=h(cate.getFdName())%></a></td>
			<td><%=cate.getFdParent() == null ? "" : h(cate.getFdParent().getFdName())%></td>
			<td><%=h(cate.getFdOrder())%></td>
			<td><a href="<%=marks%>?method=list&cateid=<%=h(cate.getFdId())%>"><%=msg("table.sysBookmarkMain")%></a>
				<a href="<%=action%>?method=add&parentId=<%=h(cate.getFdId())%>"><%=msg("sysBookmark.button.add")%></a>
				<a href="<%=action%>?method=edit&fdId=<%=h(cate.getFdId())%>"><%=msg("sysBookmark.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(cate.getFdId())%>"><%=msg("sysBookmark.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
