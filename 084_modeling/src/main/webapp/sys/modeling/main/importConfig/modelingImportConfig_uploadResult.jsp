<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The outcome of an import: the rows added and refused, the summary, and the refusals (JSON). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title></title></head>
<body>
	<p><span id="successCount"><%=h(request.getAttribute("successCount"))%></span> / <span id="errorCount"><%=h(request.getAttribute("errorCount"))%></span></p>
	<p id="successResult"><%=h(request.getAttribute("successResult"))%></p>
	<p id="errorResult"><%=h(request.getAttribute("errorResult"))%></p>
</body>
</html>
