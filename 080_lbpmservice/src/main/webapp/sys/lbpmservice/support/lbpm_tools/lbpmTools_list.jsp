<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate,com.sunbor.web.tag.Page"%>
<%-- The node definitions (or templates) a batch tool works on (queryPage), with the maps its list sets, keyed by row id. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String[] maps = { "subjectMap", "creatorNameMap", "isCanFingerPrintMap", "isCanFacePrintMap", "reviewTimeMap", "notifyTypeMap" };
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>lbpmTools</title></head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>List_Selected</th><th>name</th><% for (String m : maps) { if (request.getAttribute(m) != null) { %><th><%=m%></th><% } } %></tr>
		<% for (Object o : queryPage.getList()) {
			String id = o instanceof LbpmNodeDefinition ? ((LbpmNodeDefinition) o).getFdId() : ((LbpmTemplate) o).getFdId();
			String name = o instanceof LbpmNodeDefinition ? ((LbpmNodeDefinition) o).getFdFactName() : ((LbpmTemplate) o).getFdName();
			// the updates take a node as "process definition id;node id", a template by its id
			String selected = o instanceof LbpmNodeDefinition ? ((LbpmNodeDefinition) o).getFdProcess().getFdId() + ";"
					+ ((LbpmNodeDefinition) o).getFdFactId() : id; %>
		<tr id="<%=h(id)%>"><td><input type="checkbox" name="List_Selected" value="<%=h(selected)%>"><%=h(id)%></td><td><%=h(name)%></td>
			<% for (String m : maps) { Map<?, ?> map = (Map<?, ?>) request.getAttribute(m); if (map != null) { %><td><%=h(map.get(id))%></td><% } } %></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
