<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchSynonymForm"%>
<%-- A set of synonyms (view). --%>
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
	<p id="fdSynonymSet"><%=h(form.getFdSynonymSet())%></p>
	<p><%=msg("sysFtsearch.docCreator")%>: <%=h(form.getDocCreatorName())%></p>
</body>
</html>
