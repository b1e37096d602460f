<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.model.SysTagApplicationLog"%>
<%-- The log of the tags put on documents (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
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
<title><%=msg("table.sysTagApplicationLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysTagApplicationLog")%></h1>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysTagApplicationLog.fdTagName")%></th>
			<th><%=msg("sysTagMain.fdModelName")%></th>
			<th><%=msg("sysTagApplicationLog.fdAccount")%></th>
		</tr>
		<% if (queryPage != null) for (Object o : queryPage.getList()) {
			SysTagApplicationLog log = (SysTagApplicationLog) o; %>
		<tr><td><%=h(log.getFdTagName())%></td><td><%=h(log.getFdModelName())%></td><td><%=h(log.getFdAccount())%></td></tr>
		<% } %>
	</table>
</body>
</html>
