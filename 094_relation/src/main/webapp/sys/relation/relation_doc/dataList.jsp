<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.util.ModelUtil"%>
<%-- The documents of a module to relate (queryPage), under the module path modelPath. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.docs")%></title></head>
<body>
	<h1><%=h(request.getAttribute("modelPath"))%></h1>
	<% if (empty(queryPage)) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<ul id="list">
	<% for (Object o : queryPage.getList()) {
		Object row = o instanceof Object[] ? Arrays.asList((Object[]) o) : o; %>
		<li><a href="<%=h(ModelUtil.getModelUrl(o))%>"><%=h(row)%></a></li>
	<% } %>
	</ul>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
