<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.model.SysCalendarCycleTask,com.sunbor.web.tag.Page"%>
<%-- The cycle rules of cyclic calendar items (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-calendar");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysCalendarCycleTask")%></title></head>
<body>
	<h1><%=msg("table.sysCalendarCycleTask")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("sysCalendarCycleTask.fdCalendarMainName")%></th><th><%=msg("sysCalendarCycleTask.fdRepeatType")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			SysCalendarCycleTask t = (SysCalendarCycleTask) o; %>
		<tr><td><%=t.getSysCalendarMain() == null ? "" : h(t.getSysCalendarMain().getDocSubject())%></td><td><%=h(t.getFdRepeatType())%></td></tr>
		<% } %>
	</table>
</body>
</html>
