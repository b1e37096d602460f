<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.kms.integral.model.KmsIntegralServer,com.selnotix.kmss.kms.integral.model.KmsIntegralModule"%>
<%-- The started points servers and their modules (getList, getNewList: kmsIntegralServerList). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List servers = (List) request.getAttribute("kmsIntegralServerList");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralServer")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralServer")%></h1>
	<% for (int i = 0; servers != null && i < servers.size(); i++) { KmsIntegralServer server = (KmsIntegralServer) servers.get(i); %>
	<div class="server" id="<%=h(server.getFdId())%>">
		<h2><%=h(server.getFdName())%></h2>
		<ul>
		<% for (Object m : server.getKmsIntegralModuleList()) { KmsIntegralModule module = (KmsIntegralModule) m; %>
			<li data-model="<%=h(module.getModelName())%>"><%=h(module.getFdName())%></li>
		<% } %>
		</ul>
	</div>
	<% } %>
</body>
</html>
