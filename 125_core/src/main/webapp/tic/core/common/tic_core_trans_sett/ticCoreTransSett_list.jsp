<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.model.TicCoreTransSett,com.sunbor.web.tag.Page"%>
<%-- The TicCoreTransSett rows (queryPage); each opens its record. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/tic/core/common/tic_core_trans_sett/ticCoreTransSett.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreTransSett</title></head>
<body>
	<h1>TicCoreTransSett</h1>
	<p><a id="add" href="<%=action%>?method=add">add</a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdName</th><th>fdKey</th><th>fdFuncBaseId</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			TicCoreTransSett row = (TicCoreTransSett) o; %>
		<tr>
			<td><%=h(row.getFdName())%></td>
			<td><%=h(row.getFdKey())%></td>
			<td><%=h(row.getFdFuncBaseId())%></td>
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
