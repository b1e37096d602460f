<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The readers of a document (request attributes fdReadNameCount, fdReaderNameList). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-readlog");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysReadLog")%></title>
</head>
<body>
	<p><%=msg("sysReadLog.fdReadNameCount")%>: <span id="fdReadNameCount"><%=h(request.getAttribute("fdReadNameCount"))%></span></p>
	<p><%=msg("sysReadLog.fdReaderNameList")%>: <span id="fdReaderNameList"><%=h(request.getAttribute("fdReaderNameList"))%></span></p>
</body>
</html>
