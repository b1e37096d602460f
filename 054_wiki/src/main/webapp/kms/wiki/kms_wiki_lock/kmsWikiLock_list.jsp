<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.wiki.model.KmsWikiLock,com.sunbor.web.tag.Page"%>
<%-- The locks of wiki documents (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-wiki");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/wiki/kms_wiki_lock/kmsWikiLock.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsWikiLock")%></title>
</head>
<body>
	<h1><%=msg("table.kmsWikiLock")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("kmsWiki.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsWiki.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmsWikiLock.docSubject")%></th>
			<th><%=msg("kmsWikiLock.fdUserId")%></th>
			<th><%=msg("kmsWikiLock.fdLockTime")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmsWikiLock lock = (KmsWikiLock) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(lock.getFdId())%>"><%=h(lock.getDocSubject())%></a></td>
			<td><%=h(lock.getFdUserId())%></td>
			<td><%=h(lock.getFdLockTime())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(lock.getFdId())%>"><%=msg("kmsWiki.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(lock.getFdId())%>"><%=msg("kmsWiki.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
