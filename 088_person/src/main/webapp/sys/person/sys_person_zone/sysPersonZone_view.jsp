<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.organization.model.SysOrgPerson"%>
<%-- A person's zone (zone_user), also its head and info portlets. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-person");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysOrgPerson user = (SysOrgPerson) request.getAttribute("zone_user");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.sys.person")%></title>
</head>
<body>
	<h1><%=msg("module.sys.person")%></h1>
	<p id="user"><%=user == null ? "" : h(user.getFdName()) + " " + h(user.getFdLoginName())%></p>
	<p id="url"><%=h(request.getAttribute("zone_url"))%></p>
</body>
</html>
