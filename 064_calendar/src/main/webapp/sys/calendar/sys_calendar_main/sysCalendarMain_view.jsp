<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.forms.SysCalendarMainForm"%>
<%-- One calendar item (with fdMainTimeId: at that one of its times). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-calendar");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysCalendarMainForm form = (SysCalendarMainForm) request.getAttribute("sysCalendarMainForm");
	String action = request.getContextPath() + "/sys/calendar/sys_calendar_main/sysCalendarMain.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("sysCalendarMain.fdStartTime")%>: <span id="start"><%=h(form.getFdStartDate())%> <%=h(form.getFdStartTime())%></span></p>
	<p><%=msg("sysCalendarMain.fdEndTime")%>: <span id="finish"><%=h(form.getFdFinishDate())%> <%=h(form.getFdFinishTime())%></span></p>
	<p><%=msg("sysCalendarMain.fdPlace")%>: <span id="fdPlace"><%=h(form.getFdPlace())%></span></p>
	<p><%=msg("sysCalendarMain.fdCalendarTypeId")%>: <span id="sysCalendarTypeName"><%=h(form.getSysCalendarTypeName())%></span></p>
	<p><%=msg("sysCalendarMain.fdBelongPerson")%>: <span id="fdBelongPersonName"><%=h(form.getFdBelongPersonName())%></span></p>
	<p><%=msg("sysCalendarMain.fdImportance")%>: <span id="fdImportance"><%=h(form.getFdImportance())%></span>,
		<%=msg("sysCalendarMain.fdProgress")%>: <span id="fdProgress"><%=h(form.getFdProgress())%></span></p>
	<p><%=msg("sysCalendarMain.fdDescription")%>: <span id="fdDescription"><%=h(form.getFdDescription())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
