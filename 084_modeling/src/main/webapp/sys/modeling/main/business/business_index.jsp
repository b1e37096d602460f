<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- A Gantt, mind map, resource panel or tree view: the data its service built (request attribute result). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(request.getParameter("type"))%></title></head>
<body>
	<h1 id="type"><%=h(request.getParameter("type"))%></h1>
	<pre id="result"><%=h(request.getAttribute("result"))%></pre>
</body>
</html>
