<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.component.dbop.forms.CompDbcpForm"%>
<%-- One data source (its password is not shown). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "component-dbop");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	CompDbcpForm form = (CompDbcpForm) request.getAttribute("compDbcpForm");
	String action = request.getContextPath() + "/component/dbop/compDbcp.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.compDbcp")%></title>
</head>
<body>
	<h1><%=msg("table.compDbcp")%></h1>
	<table id="view" border="1">
		<tr><th><%=msg("compDbcp.fdName")%></th><td id="fdName"><%=h(form.getFdName())%></td></tr>
		<tr><th><%=msg("compDbcp.fdType")%></th><td><%=h(form.getFdType())%></td></tr>
		<tr><th><%=msg("compDbcp.fdDriver")%></th><td><%=h(form.getFdDriver())%></td></tr>
		<tr><th><%=msg("compDbcp.fdUrl")%></th><td id="fdUrl"><%=h(form.getFdUrl())%></td></tr>
		<tr><th><%=msg("compDbcp.fdUsername")%></th><td><%=h(form.getFdUsername())%></td></tr>
		<tr><th><%=msg("compDbcp.fdDescription")%></th><td><%=h(form.getFdDescription())%></td></tr>
	</table>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("compDbcp.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("compDbcp.button.delete")%></a></p>
</body>
</html>
