<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.forms.SysCalendarTypeForm"%>
<%-- A new (add: save) or an existing (edit: update) calendar type. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-calendar");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysCalendarTypeForm form = (SysCalendarTypeForm) request.getAttribute("sysCalendarTypeForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysCalendarType")%></title></head>
<body>
	<h1><%=msg("table.sysCalendarType")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/calendar/sys_calendar_type/sysCalendarType.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysCalendarType.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysCalendarType.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysCalendarType.fdDescription")%> <input type="text" name="fdDescription" value="<%=h(form.getFdDescription())%>"></label></p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
