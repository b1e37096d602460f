<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.sunbor.web.tag.Page,java.util.List,java.util.Map"%>
<%-- The links to choose from (queryPage of name, url, id), or the statistics (queryList). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-person");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<?> rows = queryPage != null ? queryPage.getList() : (List<?>) request.getAttribute("queryList");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.sys.person")%></title>
</head>
<body>
	<h1><%=msg("module.sys.person")%></h1>
	<table id="list" border="1">
	<% if (rows != null) { for (Object o : rows) { %>
		<tr><% if (o instanceof Map) { Map<?, ?> m = (Map<?, ?>) o; %><td><%=h(m.get("name"))%></td><td><%=h(m.get("url"))%></td><td><%=h(m.get("id"))%></td><% } else { %><td><%=h(o)%></td><% } %></tr>
	<% } } %>
	</table>
</body>
</html>
