<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.person.model.BaseNavCategory,com.selnotix.kmss.sys.person.model.BaseNavLink,java.util.List"%>
<%-- The person's home: their navigation categories and links (home_navs). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-person");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<?> cates = (List<?>) request.getAttribute("home_navs");
	String action = request.getContextPath() + "/sys/person/sys_person_mynav_category/sysPersonMyNavCategory.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.sys.person")%></title>
</head>
<body>
	<h1><%=msg("module.sys.person")%></h1>
	<% if (cates == null || cates.isEmpty()) { %>
	<p id="empty"><%=msg("sysPerson.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysPerson.category.fdName")%></th><th><%=msg("sysPerson.category.fdStatus")%></th><th><%=msg("sysPerson.category.fdLinks")%></th></tr>
		<% for (Object o : cates) {
			BaseNavCategory<?> c = (BaseNavCategory<?>) o; %>
		<tr><td><a href="<%=action%>?method=view&fdId=<%=h(c.getFdId())%>"><%=h(c.getFdName())%></a></td><td><%=h(c.getFdStatus())%></td>
			<td><% for (Object l : c.getFdLinks()) { BaseNavLink<?> link = (BaseNavLink<?>) l; %><a href="<%=h(link.getFdUrl())%>"><%=h(link.getFdName())%></a> <% } %></td></tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
