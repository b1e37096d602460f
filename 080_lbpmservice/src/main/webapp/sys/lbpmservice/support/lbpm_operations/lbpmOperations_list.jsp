<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperations,com.sunbor.web.tag.Page"%>
<%-- The operations offered at the nodes (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_operations/lbpmOperations.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmOperations")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmOperations")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("lbpmOperations.fdOperName")%></th><th><%=msg("lbpmOperations.fdOperType")%></th><th><%=msg("lbpmOperations.fdHandlerType")%></th><th><%=msg("lbpmOperations.fdOrder")%></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmOperations op = (LbpmOperations) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(op.getFdId())%>"><%=h(op.getFdOperName())%></a></td>
			<td><%=h(op.getFdOperType())%></td>
			<td><%=h(op.getFdHandlerType())%></td>
			<td><%=h(op.getFdOrder())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
