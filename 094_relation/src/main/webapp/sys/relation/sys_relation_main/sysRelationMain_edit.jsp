<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.forms.*,com.selnotix.kmss.util.IDGenerator"%>
<%-- The relation settings of the system template (update): its entries, and a new text entry. --%>
<%@ include file="/resource/jsp/messages.jspf"%>
<%
	SysRelationMainForm form = (SysRelationMainForm) request.getAttribute("sysRelationMainForm");
	List<?> entries = form.getSysRelationEntryFormList();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysRelationMain")%></title></head>
<body>
	<h1><%=msg("sysRelationMain.systemTemplate")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/relation/sys_relation_main/sysRelationMain.do">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<% for (int i = 0; i <= entries.size(); i++) {
			SysRelationEntryForm entry = i < entries.size() ? (SysRelationEntryForm) entries.get(i) : null;
			String p = "sysRelationEntryFormList[" + i + "].";
			String text = entry != null && !entry.getSysRelationTextFormList().isEmpty()
					? ((SysRelationTextForm) entry.getSysRelationTextFormList().get(0)).getFdDescription() : ""; %>
		<fieldset>
			<input type="hidden" name="<%=p%>fdId" value="<%=entry == null ? IDGenerator.generateID() : h(entry.getFdId())%>">
			<input type="hidden" name="<%=p%>fdIndex" value="<%=i%>">
			<label><%=msg("sysRelationEntry.fdType")%> <input type="text" name="<%=p%>fdType" value="<%=entry == null ? "6" : h(entry.getFdType())%>"></label>
			<label><%=msg("sysRelationEntry.fdModuleName")%> <input type="text" name="<%=p%>fdModuleName" value="<%=entry == null ? "" : h(entry.getFdModuleName())%>"></label>
			<label><%=msg("sysRelationEntry.fdDescription")%> <input type="text" name="<%=p%>sysRelationTextFormList[0].fdDescription" value="<%=h(text)%>"></label>
		</fieldset>
		<% } %>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
