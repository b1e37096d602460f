<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rss.model.SysRssMain,com.sunbor.web.tag.Page"%>
<%-- The RSS feeds (queryPage), of the category cateid when it is given, by fdOrder. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rss");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/rss/sys_rss_main/sysRssMain.do";
	String cateid = request.getParameter("cateid");
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysRssMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysRssMain")%></h1>
	<p><a id="add" href="<%=action%>?method=add<%=StringUtil.isNull(cateid) ? "" : "&cateid=" + h(cateid)%>"><%=msg("sysRss.button.add")%></a>
		<a href="<%=request.getContextPath()%>/sys/rss/sys_rss_category/sysRssCategory.do?method=list"><%=msg("table.sysRssCategory")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysRss.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysRssMain.docSubject")%></th>
			<th><%=msg("sysRssMain.docCategory")%></th>
			<th><%=msg("sysRssMain.fdLink")%></th>
			<th><%=msg("sysRssMain.fdOrder")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysRssMain rss = (SysRssMain) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(rss.getFdId())%>"><%=h(rss.getDocSubject())%></a></td>
			<td><%=rss.getDocCategory() == null ? "" : h(rss.getDocCategory().getFdName())%></td>
			<td><%=h(rss.getFdLink())%></td>
			<td><%=h(rss.getFdOrder())%></td>
			<td><a href="<%=action%>?method=read&cid=<%=h(rss.getFdId())%>"><%=msg("sysRssMain.read")%></a>
				<a href="<%=action%>?method=edit&fdId=<%=h(rss.getFdId())%>"><%=msg("sysRss.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(rss.getFdId())%>"><%=msg("sysRss.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
