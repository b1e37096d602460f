<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchSynonym,com.sunbor.web.tag.Page"%>
<%-- The rows of queryPage. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-ftsearch-expand");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysFtsearchSynonym")%></title>
</head>
<body>
	<h1><%=msg("table.sysFtsearchSynonym")%></h1>
	<table id="list" border="1">
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) { SysFtsearchSynonym row = (SysFtsearchSynonym) o; %>
		<tr><td><a href="<%=request.getContextPath()%>/sys/ftsearch/expand/sys_ftsearch_synonym/sysFtsearchSynonym.do?method=view&fdSynonym=<%=h(row.getFdId())%>"><%=h(row.getFdSynonymSet())%></a></td></tr>
		<% } %>
	</table>
</body>
</html>
