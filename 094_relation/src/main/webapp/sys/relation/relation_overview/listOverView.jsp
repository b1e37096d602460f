<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.model.SysRelationStaticNew"%>
<%-- Every link from a document to a related document or address (queryPage). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("relationOverView.title")%></title></head>
<body>
	<h1><%=msg("relationOverView.title")%></h1>
	<% if (empty(queryPage)) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("relationOverView.source.doc")%></th><th><%=msg("relationOverView.related.doc")%></th></tr>
	<% for (Object o : queryPage.getList()) {
		SysRelationStaticNew link = (SysRelationStaticNew) o; %>
		<tr><td><%=h(link.getFdSourceDocSubject())%></td><td><a href="<%=h(link.getFdRelatedUrl())%>"><%=h(link.getFdRelatedName())%></a></td></tr>
	<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
