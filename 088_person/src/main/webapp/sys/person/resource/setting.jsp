<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.person.model.SysPersonCfgLink"%>
<%-- The person's settings: the chosen setting page (SYS_PERSON_SETTING_LINK). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-person");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysPersonCfgLink link = (SysPersonCfgLink) request.getAttribute("SYS_PERSON_SETTING_LINK");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.sys.person")%></title>
</head>
<body>
	<h1><%=msg("module.sys.person")%></h1>
	<p id="link"><%=link == null ? "" : h(link.getFdName()) + " " + h(link.getFdUrl())%></p>
</body>
</html>
