<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The persons of a survey (doneMap): its rows and paging. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>alreadyList</title></head>
<body>
	<p id="doneMap"><%=h(request.getAttribute("doneMap"))%></p>
</body>
</html>
