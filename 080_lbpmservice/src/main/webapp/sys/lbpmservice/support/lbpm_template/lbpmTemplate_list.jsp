<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate,com.sunbor.web.tag.Page"%>
<%-- The process templates (queryPage), of the model fdModelName and key fdKey when they are given. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_template/lbpmTemplate.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmTemplate")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmTemplate")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("lbpmTemplate.fdName")%></th><th><%=msg("lbpmTemplate.fdModelName")%></th><th><%=msg("lbpmTemplate.fdKey")%></th><th><%=msg("lbpmTemplate.fdType")%></th><th><%=msg("lbpmTemplate.fdIsDefault")%></th></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmTemplate t = (LbpmTemplate) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(t.getFdId())%>"><%=h(t.getFdName())%></a></td>
			<td><%=h(t.getFdModelName())%></td>
			<td><%=h(t.getFdKey())%></td>
			<td><%=h(t.getFdType())%></td>
			<td><%=h(t.getFdIsDefault())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
