<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.model.SysSearchCate,com.sunbor.web.tag.Page"%>
<%-- The categories of saved searches (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/search/sys_search_cate/sysSearchCate.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSearchCate")%></title>
</head>
<body>
	<h1><%=msg("table.sysSearchCate")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysSearch.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) { SysSearchCate cate = (SysSearchCate) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(cate.getFdId())%>"><%=h(cate.getFdName())%></a></td>
			<td><%=h(cate.getFdModelName())%></td>
			<td><%=cate.getFdParent() == null ? "" : h(((SysSearchCate) cate.getFdParent()).getFdName())%></td>
			<td><%=h(cate.getFdOrder())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
