<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.util.version.Description"%>
<%-- The versions of all modules (descriptionList). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-profile");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysProfile.version")%></title>
</head>
<body>
	<h1><%=msg("sysProfile.version")%></h1>
	<table id="list" border="1">
		<% java.util.List list = (java.util.List) request.getAttribute("descriptionList");
		if (list != null) for (Object o : list) { Description d = (Description) o; %>
		<tr><td><%=h(d.getModule().getModulePath())%></td><td><%=h(d.getModule().getModuleName())%></td><td><%=h(d.getModule().getBaseline())%></td></tr>
		<% } %>
	</table>
</body>
</html>
