<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem,com.sunbor.web.tag.Page"%>
<%-- The workitems of a process (findList: queryPage), newest first. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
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
<title><%=msg("table.lbpmHistoryWorkitem")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmHistoryWorkitem")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("lbpmHistoryWorkitem.fdExpecter")%></th><th><%=msg("lbpmHistoryWorkitem.fdNode")%></th><th><%=msg("lbpmHistoryWorkitem.fdStartDate")%></th><th><%=msg("lbpmHistoryWorkitem.fdFinishDate")%></th><th><%=msg("lbpmHistoryWorkitem.fdIsLook")%></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmHistoryWorkitem w = (LbpmHistoryWorkitem) o; %>
		<tr id="<%=h(w.getFdId())%>">
			<td><%=w.getFdExpecter() == null ? "" : h(w.getFdExpecter().getFdName())%></td>
			<td><%=w.getFdNode() == null ? "" : h(w.getFdNode().getFdFactNodeName())%></td>
			<td><%=h(w.getFdStartDate())%></td>
			<td><%=h(w.getFdFinishDate())%></td>
			<td><%=h(w.getFdIsLook())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
