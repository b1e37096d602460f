<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.unit.model.SysUnitDataCenter"%>
<%-- The records (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-unit");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/unit/sys_unit_data_center/sysUnitDataCenter.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysUnitDataCenter")%></title>
</head>
<body>
	<h1><%=msg("table.sysUnitDataCenter")%></h1>
	<p><a href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<table id="list" border="1">
		<tr><th><%=msg("sysUnitDataCenter.fdName")%></th><th><%=msg("sysUnitDataCenter.fdAppkey")%></th></tr>
		<% if (queryPage != null) for (Object o : queryPage.getList()) {
			SysUnitDataCenter r = (SysUnitDataCenter) o; %>
		<tr><td><a href="<%=action%>?method=view&fdId=<%=h(r.getFdId())%>"><%=h(r.getFdName())%></a></td><td><%=h(r.getFdAppkey())%></td></tr>
		<% } %>
	</table>
</body>
</html>
