<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="org.apache.commons.beanutils.PropertyUtils"%>
<%-- The form template editions of a model that no print template edition covers yet. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-print");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysPrintTemplateHistory")%></title>
</head>
<body>
	<h1><%=msg("table.sysPrintTemplateHistory")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("sysPrintTemplate.fdTemplateEdition")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) { %>
		<tr><td><%=h(PropertyUtils.getProperty(o, "fdTemplateEdition"))%></td></tr>
		<% } %>
	</table>
</body>
</html>
