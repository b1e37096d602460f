<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.readlog.forms.SysReadLogForm"%>
<%-- The read count and the readers of a document (sysReadLogForm). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-readlog");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysReadLogForm form = (SysReadLogForm) request.getAttribute("sysReadLogForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysReadLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysReadLog")%></h1>
	<p><%=msg("sysReadLog.fdReadCount")%>: <span id="fdReadCount"><%=h(form.getFdReadCount())%></span></p>
	<p><%=msg("sysReadLog.fdReadNameCount")%>: <span id="fdReadNameCount"><%=h(form.getFdReadNameCount())%></span></p>
	<p><%=msg("sysReadLog.fdReaderNameList")%>: <span id="fdReaderNameList"><%=h(form.getFdReaderNameList())%></span></p>
</body>
</html>
