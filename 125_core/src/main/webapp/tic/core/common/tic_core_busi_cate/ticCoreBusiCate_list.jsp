<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate,com.sunbor.web.tag.Page"%>
<%-- The TicCoreBusiCate rows (queryPage); each opens its record. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/tic/core/common/tic_core_busi_cate/ticCoreBusiCate.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreBusiCate</title></head>
<body>
	<h1>TicCoreBusiCate</h1>
	<p><a id="add" href="<%=action%>?method=add">add</a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdName</th><th>fdAppType</th><th>fdOrder</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			TicCoreBusiCate row = (TicCoreBusiCate) o; %>
		<tr>
			<td><%=h(row.getFdName())%></td>
			<td><%=h(row.getFdAppType())%></td>
			<td><%=h(row.getFdOrder())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%>">view</a>
				<a href="<%=action%>?method=edit&fdId=<%=h(row.getFdId())%>">edit</a>
				<a href="<%=action%>?method=delete&fdId=<%=h(row.getFdId())%>">delete</a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
