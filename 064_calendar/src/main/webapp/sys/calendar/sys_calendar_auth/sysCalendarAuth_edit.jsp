<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.forms.SysCalendarAuthForm"%>
<%-- The current user's calendar sharing: the readers, editors and modifiers (ids), posted to update. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysCalendarAuthForm form = (SysCalendarAuthForm) request.getAttribute("sysCalendarAuthForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysCalendarAuth</title></head>
<body>
	<h1>sysCalendarAuth</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<% if (form != null) { %>
	<form method="post" action="<%=request.getContextPath()%>/sys/calendar/sys_calendar_auth/sysCalendarAuth.do">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>authReaderIds <input type="text" name="authReaderIds" value="<%=h(form.getAuthReaderIds())%>"></label> <%=h(form.getAuthReaderNames())%></p>
		<p><label>authEditorIds <input type="text" name="authEditorIds" value="<%=h(form.getAuthEditorIds())%>"></label> <%=h(form.getAuthEditorNames())%></p>
		<p><label>authModifierIds <input type="text" name="authModifierIds" value="<%=h(form.getAuthModifierIds())%>"></label> <%=h(form.getAuthModifierNames())%></p>
		<p><label>fdEditorShareMemberIds <input type="text" name="fdEditorShareMemberIds" value="<%=h(form.getFdEditorShareMemberIds())%>"></label></p>
		<p><input type="submit" value="OK"></p>
	</form>
	<% } %>
</body>
</html>
