<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchSynonymForm"%>
<%-- A set of synonyms (edit). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-ftsearch-expand");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% SysFtsearchSynonymForm form = (SysFtsearchSynonymForm) request.getAttribute("sysFtsearchSynonymForm"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysFtsearchSynonym")%></title>
</head>
<body>
	<h1><%=msg("table.sysFtsearchSynonym")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/ftsearch/expand/sys_ftsearch_synonym/sysFtsearchSynonym.do">
		<% if ("null".equals(form.getFdId())) { /* a new group: its words separated by commas */ %>
		<input type="hidden" name="method" value="addSynonym">
		<p><label><%=msg("sysFtsearchSynonym.fdSynonymSet")%> <input type="text" name="synonymWord" value=""></label></p>
		<% } else { /* a group kept: its words one a line, in place of the group it was */ %>
		<input type="hidden" name="method" value="updateSynonym">
		<input type="hidden" name="srcSynonym" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysFtsearchSynonym.fdSynonymSet")%> <textarea name="targetSynonym"><%=h(form.getFdSynonymSet())%></textarea></label></p>
		<% } %>
		<p><%=msg("sysFtsearch.docCreator")%>: <%=h(form.getDocCreatorName())%> <%=h(form.getFdCreateTime())%></p>
		<p><input type="submit" value="<%=msg("sysFtsearch.button.save")%>"></p>
	</form>
</body>
</html>
