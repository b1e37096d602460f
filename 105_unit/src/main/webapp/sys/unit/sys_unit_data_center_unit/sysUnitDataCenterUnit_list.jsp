<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit"%>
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
	String action = request.getContextPath() + "/sys/unit/sys_unit_data_center_unit/sysUnitDataCenterUnit.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysUnitDataCenterUnit")%></title>
</head>
<body>
	<h1><%=msg("table.sysUnitDataCenterUnit")%></h1>
	<p><a href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<table id="list" border="1">
		<tr><th><%=msg("sysUnitDataCenterUnit.fdUnitCode")%></th><th><%=msg("sysUnitDataCenterUnit.fdIsAvailable")%></th></tr>
		<% if (queryPage != null) for (Object o : queryPage.getList()) {
			SysUnitDataCenterUnit r = (SysUnitDataCenterUnit) o; %>
		<tr><td><a href="<%=action%>?method=view&fdId=<%=h(r.getFdId())%>"><%=h(r.getFdUnitCode())%></a></td><td><%=h(r.getFdIsAvailable())%></td></tr>
		<% } %>
	</table>
</body>
</html>
