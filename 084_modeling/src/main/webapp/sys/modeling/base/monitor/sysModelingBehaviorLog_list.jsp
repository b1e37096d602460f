<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog,com.sunbor.web.tag.Page"%>
<%-- The behaviour logs (queryPage; q.fdModelName filters by form). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/sysModelingBehaviorLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysModelingBehaviorLog")%></title></head>
<body>
	<h1><%=msg("table.sysModelingBehaviorLog")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("sysModelingBehaviorLog.fdName")%></th><th><%=msg("table.modelingAppModel")%></th><th><%=msg("sysModelingBehaviorLog.fdStatus")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			SysModelingBehaviorLog m = (SysModelingBehaviorLog) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdName())%></a></td>
			<td><%=h(m.getFdModelName())%></td>
			<td><%=h(m.getFdStatus())%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
