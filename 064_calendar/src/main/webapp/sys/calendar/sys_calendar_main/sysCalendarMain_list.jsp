<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.calendar.model.SysCalendarMain,com.sunbor.web.tag.Page"%>
<%-- The calendar items (queryPage), of the type sysCalendarTypeId or the progress myCalendar when given. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-calendar");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/calendar/sys_calendar_main/sysCalendarMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysCalendarMain")%></title></head>
<body>
	<h1><%=msg("table.sysCalendarMain")%></h1>
	<p><a id="add" href="<%=action%>?method=add">+</a></p>
	<table id="list" border="1">
		<tr><th><%=msg("sysCalendarMain.docSubject")%></th><th><%=msg("sysCalendarMain.fdCalendarTypeId")%></th>
			<th><%=msg("sysCalendarMain.fdBelongPerson")%></th><th><%=msg("sysCalendarMain.fdStartTime")%></th>
			<th><%=msg("sysCalendarMain.fdEndTime")%></th><th><%=msg("sysCalendarMain.fdPlace")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			SysCalendarMain m = (SysCalendarMain) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getDocSubject())%></a></td>
			<td><%=m.getSysCalendarType() == null ? "" : h(m.getSysCalendarType().getFdName())%></td>
			<td><%=m.getFdBelongPerson() == null ? "" : h(m.getFdBelongPerson().getFdName())%></td>
			<td><%=h(m.getFdStartDateTime())%></td>
			<td><%=h(m.getFdFinishDateTime())%></td>
			<td><%=h(m.getFdPlace())%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
