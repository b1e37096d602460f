<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.forms.*"%>
<%-- The relation settings of a document or the system template: each entry, with its text, links
     or related documents, and people. --%>
<%
	SysRelationMainForm form = (SysRelationMainForm) request.getAttribute("sysRelationMainForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysRelationMain")%></title></head>
<body>
	<h1><%=msg("table.sysRelationMain")%></h1>
	<p><%=h(form.getFdModelName())%> <span id="fdModelId"><%=h(form.getFdModelId())%></span> <%=h(form.getFdKey())%></p>
	<p><%=h(form.getFdDesSubject())%> <%=h(form.getFdDesContent())%></p>
	<% if (form.getSysRelationEntryFormList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } %>
	<% for (Object e : form.getSysRelationEntryFormList()) {
		SysRelationEntryForm entry = (SysRelationEntryForm) e; %>
	<div class="entry" id="<%=h(entry.getFdId())%>">
		<h2><%=h(entry.getFdModuleName())%> (<%=msg("sysRelationEntry.fdType." + entry.getFdType())%>)</h2>
		<% for (Object t : entry.getSysRelationTextFormList()) { %>
		<p class="text"><%=h(((SysRelationTextForm) t).getFdDescription())%></p>
		<% } %>
		<ul>
		<% for (Object s : entry.getSysRelationStaticNewFormList()) {
			SysRelationStaticNewForm link = (SysRelationStaticNewForm) s; %>
			<li class="link"><a href="<%=h(link.getFdRelatedUrl())%>"><%=h(link.getFdRelatedName())%></a></li>
		<% } %>
		</ul>
		<p><%=h(entry.getFdPersonNames())%></p>
	</div>
	<% } %>
</body>
</html>
