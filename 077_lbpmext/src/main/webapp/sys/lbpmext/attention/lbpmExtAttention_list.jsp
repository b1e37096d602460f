<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttention,com.sunbor.web.tag.Page"%>
<%-- The attentions (queryPage): the followed person and who follows. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-attention");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmext/attention/lbpmExtAttention.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtAttention")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtAttention")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("lbpmExtAttention.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("lbpmExtAttention.fdPersonId")%></th>
			<th><%=msg("lbpmExtAttention.docCreator")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			LbpmExtAttention a = (LbpmExtAttention) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(a.getFdId())%>"><%=a.getFdPerson() == null ? "" : h(a.getFdPerson().getFdName())%></a></td>
			<td><%=a.getDocCreator() == null ? "" : h(a.getDocCreator().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
