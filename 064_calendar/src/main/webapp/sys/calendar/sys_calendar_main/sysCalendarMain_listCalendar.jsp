<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The calendar view: its items come from the data bean sysCalendarContentService. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-calendar");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("tree.menu.title")%></title></head>
<body>
	<h1><%=msg("km.calendar.tree.my.calendar")%></h1>
	<p><a id="data" href="<%=request.getContextPath()%>/data/sys-common/datajson?s_bean=sysCalendarContentService&myCalendar=<%=h(request.getParameter("myCalendar"))%>">data</a></p>
</body>
</html>
