<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.DateUtil,com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain,com.sunbor.web.tag.Page"%>
<%-- The bookmarks (queryPage), of the category cateid (and those below it) when it is given. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-bookmark");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do";
	String cateid = request.getParameter("cateid");
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysBookmarkMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysBookmarkMain")%></h1>
	<p><a id="add" href="<%=action%>?method=add<%=StringUtil.isNull(cateid) ? "" : "&cateid=" + h(cateid)%>"><%=msg("sysBookmark.button.add")%></a>
		<a href="<%=action%>?method=editAll"><%=msg("sysBookmarkMain.editAll")%></a>
		<a href="<%=request.getContextPath()%>/sys/bookmark/sys_bookmark_person_category/sysBookmarkPersonCategory.do?method=list"><%=msg("table.sysBookmarkPersonCategory")%></a>
		<a href="<%=request.getContextPath()%>/sys/bookmark/sys_bookmark_public_category/sysBookmarkPublicCategory.do?method=list"><%=msg("table.sysBookmarkPublicCategory")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysBookmark.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysBookmarkMain.docSubject")%></th>
			<th><%=msg("sysBookmarkMain.docCategory")%></th>
			<th><%=msg("sysBookmark.docCreateTime")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysBookmarkMain mark = (SysBookmarkMain) o;
			String url = mark.getFdUrl() == null ? "" : mark.getFdUrl();
			if (url.startsWith("/")) {
				url = request.getContextPath() + url;
			} %>
		<tr>
			<td><a href="<%=h(url)%>"><%=h(mark.getDocSubject())%></a></td>
			<td><%=mark.getDocCategory() == null ? "" : h(mark.getDocCategory().getFdName())%></td>
			<td><%=h(DateUtil.convertDateToString(mark.getDocCreateTime(), "datetime", request.getLocale()))%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(mark.getFdId())%>"><%=msg("sysBookmark.button.view")%></a>
				<a href="<%=action%>?method=edit&fdId=<%=h(mark.getFdId())%>"><%=msg("sysBookmark.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(mark.getFdId())%>"><%=msg("sysBookmark.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
