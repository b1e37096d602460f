<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The face-verification QR code of the current user: its link when the user is authenticated. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>face-qrCode</title></head>
<body>
	<p>isAuth: <span id="isAuth"><%=h(request.getAttribute("isAuth"))%></span></p>
	<% if (Boolean.TRUE.equals(request.getAttribute("isAuth"))) { %>
	<p id="qrCodeUrl"><%=request.getContextPath()%>/<%=h(request.getAttribute("qrCodeUrl"))%></p>
	<p>timeMillis: <span id="timeMillis"><%=h(request.getAttribute("timeMillis"))%></span></p>
	<% } %>
</body>
</html>
