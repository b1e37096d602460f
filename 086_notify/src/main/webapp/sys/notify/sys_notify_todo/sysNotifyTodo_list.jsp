<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.sunbor.web.tag.Page,org.apache.commons.beanutils.PropertyUtils,com.selnotix.kmss.util.DateUtil,java.util.Date"%>
<%@ include file="../resource/page.jspf"%>
<%-- A page of to-dos or system messages (queryPage): to do, to read, done; the rows of a done list
     are the done records, shown by their to-do. One page for every list forward of the to-do
     actions and the to-do indexes. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotifyTodo")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotifyTodo")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysNotifyTodo.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysNotifyTodo.fdSubject")%></th>
			<th><%=msg("sysNotifyTodo.fdType")%></th>
			<th><%=msg("sysNotifyTodo.fdCreateTime")%></th>
			<th><%=msg("sysNotifyTodo.fdLink")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			Object todo = PropertyUtils.isReadable(o, "todo") ? PropertyUtils.getProperty(o, "todo") : o; %>
		<tr>
			<td><input type="checkbox" name="List_Selected" value="<%=h(PropertyUtils.getProperty(todo, "fdId"))%>">
				<span class="subject"><%=h(PropertyUtils.getProperty(todo, "fdSubject"))%></span></td>
			<td><%=h(PropertyUtils.getProperty(todo, "fdType"))%></td>
			<td><%=h(DateUtil.convertDateToString((Date) PropertyUtils.getProperty(todo, "fdCreateTime"), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
			<td><%=h(PropertyUtils.getProperty(todo, "fdLink"))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
	<% if (request.getAttribute("cateList") != null) { /* listByCate: the categories with their counts */ %>
	<ul id="cateList">
		<% for (Object c : (java.util.List<?>) request.getAttribute("cateList")) { java.util.Map<?, ?> cate = (java.util.Map<?, ?>) c; %>
		<li id="<%=h(cate.get("fdId"))%>"><%=h(cate.get("fdName"))%>: <%=h(cate.get("cateCount"))%></li>
		<% } %>
	</ul>
	<% } %>
</body>
</html>
