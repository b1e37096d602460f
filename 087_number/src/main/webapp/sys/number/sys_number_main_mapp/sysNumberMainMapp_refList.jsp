<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.number.model.SysNumberMainMapp,com.sunbor.web.tag.Page,java.util.List"%>
<%-- The documents and templates that use the rule fdId (queryPage), with the names, times and
     creators of the documents found (nameList, timeList, personList). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-number");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<?> names = (List<?>) request.getAttribute("nameList");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysNumberMainMapp.refList")%></title>
</head>
<body>
	<h1><%=msg("sysNumberMainMapp.refList")%></h1>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr><th><%=msg("sysNumberMainMapp.fdModelName")%></th><th><%=msg("sysNumberMainMapp.fdModelId")%></th><th><%=msg("sysNumberMainMapp.fdContent")%></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysNumberMainMapp row = (SysNumberMainMapp) o; %>
		<tr><td><%=h(row.getFdModelName())%></td><td><%=h(row.getFdModelId())%></td><td><%=h(row.getFdContent())%></td></tr>
		<% } %>
	</table>
	<ul id="names">
		<% for (Object name : names) { %><li><%=h(name)%></li><% } %>
	</ul>
	<p id="url"><%=h(request.getAttribute("url"))%></p>
</body>
</html>
