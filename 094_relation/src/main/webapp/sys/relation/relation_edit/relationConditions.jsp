<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.web.RelationEntry,com.selnotix.kmss.sys.relation.web.RelationCondition,com.selnotix.kmss.sys.relation.model.SysRelationForeignModule,com.selnotix.kmss.sys.relation.model.SysRelationForeignParam"%>
<%-- The conditions of a search entry on the module fdModuleModelName: the conditions of a module of
     this system (relationEntry), or the parameters of a module of another system (foreignModule)
     and its own search page (searchJsp). --%>
<%
	RelationEntry entry = (RelationEntry) request.getAttribute("relationEntry");
	SysRelationForeignModule foreign = (SysRelationForeignModule) request.getAttribute("foreignModule");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.conditions")%></title></head>
<body>
	<h1><%=h(request.getAttribute("fdModuleName"))%> <%=h(request.getAttribute("fdModuleModelName"))%></h1>
	<ul id="list">
	<% if (entry != null) for (Object o : entry.getConditions()) {
		RelationCondition c = (RelationCondition) o; %>
		<li><label><%=h(c.getLabel())%> <input type="text" name="<%=h(c.getName())%>" value="<%=h(c.getDefaultValue())%>"></label></li>
	<% }
	if (foreign != null) for (SysRelationForeignParam p : foreign.getFdRelationParams()) { %>
		<li><label><%=h(p.getFdParamName())%> <input type="text" name="<%=h(p.getFdParam())%>"></label></li>
	<% } %>
	</ul>
	<% if (request.getAttribute("searchJsp") != null) { %>
	<p><a href="<%=request.getContextPath()%><%=h(request.getAttribute("searchJsp"))%>"><%=msg("sysRelation.search")%></a></p>
	<% } %>
</body>
</html>
