<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%-- The modules that ship a sys-help.json (moduleList): those named (separated by ";") update the pages that have help. --%>
<%
	JSONArray modules = (JSONArray) request.getAttribute("moduleList");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysHelpConfig.updateUrlData")%></title></head>
<body>
	<h1><%=msg("sysHelpConfig.updateUrlData")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/help/sys_help_config/sysHelpConfig.do">
		<input type="hidden" name="method" value="updateUrlData">
		<ul id="modules">
		<% for (int i = 0; i < modules.size(); i++) {
			JSONObject module = modules.getJSONObject(i); %>
			<li><%=h(module.getString("text"))%>: <%=h(module.getString("value"))%></li>
		<% } %>
		</ul>
		<p><label><%=msg("sysHelpConfig.fdModulePath")%> <input type="text" name="moduleName"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
