<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.wiki.model.KmsWikiCatelogTemplate,com.sunbor.web.tag.Page"%>
<%-- The catalogue sections of wiki templates (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>kmsWikiCatelogTemplate</title>
</head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsWikiCatelogTemplate t = (KmsWikiCatelogTemplate) o; %>
		<tr>
			<td class="fdName"><%=h(t.getFdName())%></td>
			<td><%=h(t.getFdOrder())%></td>
			<td><%=t.getFdTemplate() == null ? "" : h(t.getFdTemplate().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
