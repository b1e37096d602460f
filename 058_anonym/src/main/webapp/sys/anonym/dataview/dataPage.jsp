<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.anonym.context.AnonymContext,com.sunbor.web.tag.Page"%>
<%-- The published documents of dataCommonList (anonymContext: the forms of the copies and their
     page), each linked to its anonymous view. --%>
<%
	AnonymContext context = (AnonymContext) request.getAttribute("anonymContext");
	Page queryPage = context.getPage();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymCommon")%></title></head>
<body>
	<h1><%=msg("table.sysAnonymCommon")%></h1>
	<% if (context.getList() == null || context.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysAnonymCommon.fdName")%></th><th><%=msg("sysAnonymCommon.docAuthorName")%></th><th><%=msg("sysAnonymCommon.docPublishTime")%></th></tr>
		<% for (Object form : context.getList()) { %>
		<tr><td><a href="<%=request.getContextPath()%>/sys/anonym/sysAnonymData.do?method=dataCommonView&fdId=<%=p(form, "fdAnonymId")%>"><%=p(form, "fdName")%></a></td>
			<td><%=p(form, "docAuthorName")%></td><td><%=p(form, "docPublishTime")%></td></tr>
		<% } %>
	</table>
	<% } %>
	<% if (queryPage != null) { %>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
