<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.cluster.forms.SysClusterGroupForm"%>
<%-- One group. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-cluster");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysClusterGroupForm form = (SysClusterGroupForm) request.getAttribute("sysClusterGroupForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysClusterGroup")%></title>
</head>
<body>
	<table id="view" border="1">
		<tr><th><%=msg("sysClusterGroup.fdName")%></th><td><%=h(form.getFdName())%></td></tr>
		<tr><th><%=msg("sysClusterGroup.fdKey")%></th><td id="fdKey"><%=h(form.getFdKey())%></td></tr>
		<tr><th><%=msg("sysClusterGroup.fdUrl")%></th><td><%=h(form.getFdUrl())%></td></tr>
		<tr><th><%=msg("sysClusterGroup.fdMaster")%></th><td><%=h(form.getFdMaster())%></td></tr>
		<tr><th><%=msg("sysClusterGroup.fdLocal")%></th><td id="fdLocal"><%=h(form.getFdLocal())%></td></tr>
	</table>
</body>
</html>
