<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.sys.ftsearch.config.LksField,com.selnotix.kmss.sys.ftsearch.search.LksHit,com.sunbor.web.tag.Page,java.util.List"%>
<%-- The search's result: the query, each hit's fields, the count, an error of the search; a snapshot. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>search</title>
</head>
<body>
	<p id="queryString"><%=h(request.getAttribute("queryString"))%></p>
	<p id="searchInfo"><%=h(request.getAttribute("searchInfo"))%></p>
	<p id="error"><%=h(request.getAttribute("EsError"))%></p>
	<p id="snapshot"><%=h(request.getAttribute("snapshotStr"))%></p>
	<p id="fdDocSubject"><%=h(request.getAttribute("fdDocSubject"))%></p>
	<ul id="hits">
		<% Page queryPage = (Page) request.getAttribute("queryPage");
		if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) { %><li><% for (LksField f : ((LksHit) o).getLksFields()) { %><span class="<%=h(f.getName())%>"><%=h(f.getValue())%></span><% } %></li>
		<% } %>
	</ul>
</body>
</html>
