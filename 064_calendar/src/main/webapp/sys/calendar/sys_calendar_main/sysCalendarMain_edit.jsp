<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.forms.SysCalendarMainForm"%>
<%-- A new (add: save) or an existing (edit: update) calendar item; add with date starts on that day. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET()) || "saveadd".equals(request.getParameter("method")) || StringUtil.isNull(form.getFdId());
	String[][] fields = { { "docSubject", form.getDocSubject() }, { "fdPlace", form.getFdPlace() },
			{ "fdStartDate", form.getFdStartDate() }, { "fdStartTime", form.getFdStartTime() },
			{ "fdFinishDate", form.getFdFinishDate() }, { "fdFinishTime", form.getFdFinishTime() },
			{ "fdImportance", form.getFdImportance() }, { "fdProgress", form.getFdProgress() },
			{ "sysCalendarTypeId", form.getSysCalendarTypeId() }, { "fdBelongPersonId", form.getFdBelongPersonId() },
			{ "fdPrivate", form.getFdPrivate() }, { "fdNotifyType", form.getFdNotifyType() },
			{ "fdBeforeStartTimeRemind", form.getFdBeforeStartTimeRemind() }, { "fdRemindTimeUnit", form.getFdRemindTimeUnit() },
			{ "authReaderIds", form.getAuthReaderIds() }, { "authEditorIds", form.getAuthEditorIds() },
			{ "fdDescription", form.getFdDescription() } };
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysCalendarMain")%></title></head>
<body>
	<h1><%=msg("table.sysCalendarMain")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/calendar/sys_calendar_main/sysCalendarMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<% for (String[] f : fields) { %>
		<p><label><%=h(f[0])%> <input type="text" name="<%=f[0]%>" value="<%=h(f[1])%>"></label></p>
		<% } %>
		<p><span id="fdBelongPersonName"><%=h(form.getFdBelongPersonName())%></span> <span id="authReaderNames"><%=h(form.getAuthReaderNames())%></span></p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
