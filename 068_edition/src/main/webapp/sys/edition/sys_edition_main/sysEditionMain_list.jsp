<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.ModelUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel,com.sunbor.web.tag.Page"%>
<%-- The versions of a document (queryList), newest first. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-edition");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List rows = (List) request.getAttribute("queryList");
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
