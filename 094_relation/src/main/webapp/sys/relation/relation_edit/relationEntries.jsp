<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.web.RelationEntry,com.selnotix.kmss.sys.relation.model.SysRelationForeignModule"%>
<%-- The modules to search for a search entry: of this system (relationEntries, fdType=2) or of
     other systems (foreignEntrys, fdType=3); each opens the page of its conditions. --%>
<%
	String action = request.getContextPath() + "/sys/relation/relation.do?method=selectCondition&fdType=" + h(request.getParameter("fdType"));
	List<?> entries = (List<?>) request.getAttribute("relationEntries");
	List<?> foreign = (List<?>) request.getAttribute("foreignEntrys");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.selectModule")%></title></head>
<body>
	<h1><%=msg("sysRelation.selectModule")%></h1>
	<ul id="list">
	<% if (entries != null) for (Object o : entries) {
		RelationEntry entry = (RelationEntry) o; %>
		<li><a href="<%=action%>&fdModuleModelName=<%=h(entry.getSysCfgRelation().getModelName())%>"><%=h(entry.getTitle())%></a></li>
	<% }
	if (foreign != null) for (Object o : foreign) {
		SysRelationForeignModule module = (SysRelationForeignModule) o; %>
		<li><a href="<%=action%>&fdModuleModelName=<%=h(module.getFdId())%>"><%=h(module.getFdModuleName())%></a></li>
	<% } %>
	</ul>
</body>
</html>
