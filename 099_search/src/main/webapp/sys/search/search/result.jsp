<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.web.SearchResult,com.selnotix.kmss.sys.search.web.SearchResultColumn,com.sunbor.web.tag.Page"%>
<%@ page import="org.apache.commons.beanutils.PropertyUtils"%>
<%-- What a module's search found (queryPage), in the columns of searchResultInfo. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SearchResult info = (SearchResult) request.getAttribute("searchResultInfo");
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(info.getTitle())%></title>
</head>
<body>
	<h1><%=h(info.getTitle())%></h1>
	<table id="list" border="1">
		<tr><% for (SearchResultColumn c : info.getColumns()) { %><th><%=h(c.getLabel())%></th><% } %></tr>
		<% for (Object o : queryPage.getList()) { %>
		<tr><% for (SearchResultColumn c : info.getColumns()) { %><td><%=h(PropertyUtils.getProperty(o, c.getProperty().getName()))%></td><% } %></tr>
		<% } %>
	</table>
	<p>(<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
