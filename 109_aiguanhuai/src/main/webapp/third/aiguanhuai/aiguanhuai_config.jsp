<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The aiguanhuai settings and its web-service account; saveProperties saves them. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
</head>
<body>
<form method="post" action="<%=request.getContextPath()%>/third/aiguanhuai/aiguanhuai.do?method=saveProperties">
<input name="aiguanhuaiEnable" value="<%=h(request.getAttribute("aiguanhuaiEnable"))%>" />
<input name="uniqueFlag" value="<%=h(request.getAttribute("uniqueFlag"))%>" />
<input name="hmacKey" value="<%=h(request.getAttribute("hmacKey"))%>" />
<input name="userName" value="<%=h(request.getAttribute("userName"))%>" />
<input name="password" type="password" />
<input type="submit" />
</form>
</body>
</html>
