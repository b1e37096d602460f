<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.ModelUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel,com.sunbor.web.tag.Page"%>
<%-- One page of the versions of a document (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-edition");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage"); List rows = queryPage == null || queryPage.getList() == null ? new java.util.ArrayList() : queryPage.getList();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysEditionMain.version")%></title>
</head>
<body>
	<% if (rows == null || rows.isEmpty()) { %>
	<p id="empty"><%=msg("sysEditionMain.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysEditionMain.version")%></th><th><%=msg("sysEditionMain.docSubject")%></th><th><%=msg("sysEditionMain.docCreateTime")%></th></tr>
		<% for (Object o : rows) {
			ISysEditionMainModel doc = (ISysEditionMainModel) o; %>
		<tr><td><%=h(doc.getDocMainVersion())%>.<%=h(doc.getDocAuxiVersion())%></td>
			<td><a href="<%=request.getContextPath()%><%=h(ModelUtil.getModelUrl(doc))%>"><%=h(doc.getDocSubject())%></a></td>
			<td><%=h(doc.getDocCreateTime())%></td></tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
