<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.cluster.model.SysClusterGroup,com.sunbor.web.tag.Page"%>
<%-- The groups of the multi-system cluster (queryPage); the ticked ones get this system's groups. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-cluster");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/cluster/sys_cluster_group/sysClusterGroup.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysClusterGroup")%></title>
</head>
<body>
	<h1><%=msg("table.sysClusterGroup")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("sysClusterGroup.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysClusterGroup.list.empty")%></p>
	<% } else { %>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="syncGroup">
		<table id="list" border="1">
			<tr><th></th><th><%=msg("sysClusterGroup.fdName")%></th><th><%=msg("sysClusterGroup.fdKey")%></th>
				<th><%=msg("sysClusterGroup.fdUrl")%></th><th><%=msg("sysClusterGroup.fdMaster")%></th><th><%=msg("sysClusterGroup.fdLocal")%></th></tr>
			<% for (Object o : queryPage.getList()) {
				SysClusterGroup group = (SysClusterGroup) o; %>
			<tr><td><input type="checkbox" name="List_Selected" value="<%=h(group.getFdId())%>"></td>
				<td><a href="<%=action%>?method=view&fdId=<%=h(group.getFdId())%>"><%=h(group.getFdName())%></a></td>
				<td><%=h(group.getFdKey())%></td><td><%=h(group.getFdUrl())%></td>
				<td><%=h(group.getFdMaster())%></td><td><%=group.getFdLocal()%></td></tr>
			<% } %>
		</table>
		<p><input type="submit" value="<%=msg("sysClusterGroup.button.sync")%>"></p>
	</form>
	<% } %>
</body>
</html>
