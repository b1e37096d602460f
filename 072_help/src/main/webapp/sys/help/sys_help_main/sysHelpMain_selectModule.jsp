<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="java.util.List,net.sf.json.JSONObject"%>
<%-- The modules a help document can belong to (moduleList: fdModuleName, fdModulePath). --%>
<%
	List<JSONObject> modules = (List<JSONObject>) request.getAttribute("moduleList");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysHelpMain.fdModuleName")%></title></head>
<body>
	<h1><%=msg("sysHelpMain.fdModuleName")%></h1>
	<ul id="modules">
	<% for (JSONObject module : modules) { %>
		<li><%=h(module.get("fdModuleName"))%> (<%=h(module.get("fdModulePath"))%>)</li>
	<% } %>
	</ul>
</body>
</html>
