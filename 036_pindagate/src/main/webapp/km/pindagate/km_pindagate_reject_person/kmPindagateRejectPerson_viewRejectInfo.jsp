<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The persons who refused a survey (rejectMap). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>viewRejectInfo</title></head>
<body>
	<p id="rejectMap"><%=h(request.getAttribute("rejectMap"))%></p>
</body>
</html>
