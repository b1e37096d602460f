<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%-- The administrator's tools (tools: name, path, description, icon of each extension). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-admin");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<Map<String, String>> tools = (List<Map<String, String>>) request.getAttribute("tools");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sys.sysAdminConfig")%></title>
</head>
<body>
	<h1><%=msg("sys.sysAdminConfig")%></h1>
	<ul id="tools">
	<% if (tools != null) for (Map<String, String> tool : tools) { %>
		<li class="<%=h(tool.get("icon"))%>"><a href="<%=request.getContextPath()%><%=h(tool.get("path"))%>"><%=h(tool.get("name"))%></a>
			<%=h(tool.get("description"))%></li>
	<% } %>
	</ul>
</body>
</html>
