<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog,com.sunbor.web.tag.Page"%>
<%-- The logs of the maintenance tasks (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingMaintenanceLog")%></title></head>
<body>
	<h1><%=msg("table.modelingMaintenanceLog")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("modelingMaintenanceLog.fdName")%></th><th><%=msg("modelingMaintenanceLog.fdContextType")%></th><th><%=msg("modelingMaintenanceLog.fdStatus")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingMaintenanceLog m = (ModelingMaintenanceLog) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdName())%></td>
			<td><%=h(m.getFdContextType())%></td>
			<td><%=m.getFdStatus()%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
