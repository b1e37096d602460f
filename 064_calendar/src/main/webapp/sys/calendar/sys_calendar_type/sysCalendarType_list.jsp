<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.model.SysCalendarType,com.sunbor.web.tag.Page"%>
<%-- The calendar types (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-calendar");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/calendar/sys_calendar_type/sysCalendarType.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysCalendarType")%></title></head>
<body>
	<h1><%=msg("table.sysCalendarType")%></h1>
	<p><a id="add" href="<%=action%>?method=add">+</a></p>
	<table id="list" border="1">
		<tr><th><%=msg("sysCalendarType.fdName")%></th><th><%=msg("sysCalendarType.fdOrder")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			SysCalendarType t = (SysCalendarType) o; %>
		<tr><td><a href="<%=action%>?method=view&fdId=<%=h(t.getFdId())%>"><%=h(t.getFdName())%></a></td><td><%=h(t.getFdOrder())%></td></tr>
		<% } %>
	</table>
</body>
</html>
