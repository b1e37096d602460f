<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- Who of a vote's voters has voted (already, alreadyNum) and who has not (absent, absentNum), of allNum. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>person</title></head>
<body>
	<p>allNum: <span id="allNum"><%=h(request.getAttribute("allNum"))%></span></p>
	<p>already (<span id="alreadyNum"><%=h(request.getAttribute("alreadyNum"))%></span>): <span id="already"><%=h(request.getAttribute("already"))%></span></p>
	<p>absent (<span id="absentNum"><%=h(request.getAttribute("absentNum"))%></span>): <span id="absent"><%=h(request.getAttribute("absent"))%></span></p>
</body>
</html>
