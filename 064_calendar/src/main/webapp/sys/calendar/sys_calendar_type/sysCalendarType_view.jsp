<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.forms.SysCalendarTypeForm"%>
<%-- One calendar type. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-calendar");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% SysCalendarTypeForm form = (SysCalendarTypeForm) request.getAttribute("sysCalendarTypeForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysCalendarType.fdOrder")%>: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
	<p><%=msg("sysCalendarType.fdDescription")%>: <span id="fdDescription"><%=h(form.getFdDescription())%></span></p>
	<p><span id="docCreatorName"><%=h(form.getDocCreatorName())%></span> <%=h(form.getDocCreateTime())%></p>
</body>
</html>
