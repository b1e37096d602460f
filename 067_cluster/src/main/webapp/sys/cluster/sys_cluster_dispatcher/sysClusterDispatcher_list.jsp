<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%-- The dispatchers (dispatcherList: id, name, multi, local, server) and the servers each runs on;
     this server is localServerKey. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-cluster");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<Map<String, String>> dispatchers = (List<Map<String, String>>) request.getAttribute("dispatcherList");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysClusterDispatcher")%></title>
</head>
<body>
	<p><%=msg("sysClusterDispatcher.localServer")%> <span id="localServerKey"><%=h(request.getAttribute("localServerKey"))%></span>
		<span id="dynamicEnabled"><%=h(request.getAttribute("dynamicEnabled"))%></span></p>
	<form method="post" action="<%=request.getContextPath()%>/sys/cluster/sys_cluster_dispatcher/sysClusterDispatcher.do">
		<input type="hidden" name="method" value="update">
		<table id="list" border="1">
			<tr><th></th><th><%=msg("sysClusterDispatcher.name")%></th><th><%=msg("sysClusterDispatcher.multi")%></th>
				<th><%=msg("sysClusterDispatcher.local")%></th><th><%=msg("sysClusterDispatcher.server")%></th></tr>
			<% if (dispatchers != null) for (Map<String, String> d : dispatchers) { %>
			<tr><td><input type="checkbox" name="fdDispatchers" value="<%=h(d.get("id"))%>"></td><td><%=h(d.get("name"))%></td>
				<td><%=h(d.get("multi"))%></td><td><%=h(d.get("local"))%></td>
				<td><input type="text" name="fdServer.<%=h(d.get("id"))%>" value="<%=h(d.get("server"))%>"></td></tr>
			<% } %>
		</table>
		<p><input type="submit"></p>
	</form>
</body>
</html>
