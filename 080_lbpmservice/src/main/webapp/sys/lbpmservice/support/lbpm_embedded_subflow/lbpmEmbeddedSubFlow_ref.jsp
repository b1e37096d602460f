<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubflowRelDef,com.sunbor.web.tag.Page"%>
<%-- The templates whose process definitions embed a sub-flow (queryPage of relations, with the maps keyed by relation id). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String[] maps = { "subjectMap", "modelNameMap", "creatorNameMap", "createTimeMap", "paramsMap", "versionMap" };
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmEmbeddedSubflowRelDef</title></head>
<body>
	<p>fdType: <span id="fdType"><%=h(request.getAttribute("fdType"))%></span></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdProcessTemplateId</th><th>fdNodeId</th><% for (String m : maps) { %><th><%=m%></th><% } %></tr>
		<% for (Object o : queryPage.getList()) {
			LbpmEmbeddedSubflowRelDef r = (LbpmEmbeddedSubflowRelDef) o; %>
		<tr id="<%=h(r.getFdId())%>"><td><%=h(r.getFdProcessTemplateId())%></td><td><%=h(r.getFdNodeId())%></td>
			<% for (String m : maps) { Map<?, ?> map = (Map<?, ?>) request.getAttribute(m); %><td><%=h(map == null ? null : map.get(r.getFdId()))%></td><% } %></tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
