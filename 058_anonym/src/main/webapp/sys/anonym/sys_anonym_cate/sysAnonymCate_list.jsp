<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.anonym.model.SysAnonymCate,com.sunbor.web.tag.Page"%>
<%-- The categories (queryPage), of a module (modelName) and under a parent (parentId) when given. --%>
<%
	String action = request.getContextPath() + "/sys/anonym/sys_anonym_cate/sysAnonymCate.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymCate")%></title></head>
<body>
	<h1><%=msg("table.sysAnonymCate")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysAnonymCate.fdName")%></th><th><%=msg("sysAnonymCate.fdModelName")%></th><th><%=msg("sysAnonymCate.fdOrder")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysAnonymCate cate = (SysAnonymCate) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(cate.getFdId())%>"><%=h(cate.getFdName())%></a></td>
			<td><%=h(cate.getFdModelName())%></td>
			<td><%=h(cate.getFdOrder())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(cate.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=copy&fdCopyId=<%=h(cate.getFdId())%>"><%=msg("button.copy")%></a>
				<a href="<%=action%>?method=add&parentId=<%=h(cate.getFdId())%>"><%=msg("button.addChild")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(cate.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
