<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The forward successAndRedirect: done, and the page (request attribute redirectto) to go on to. --%>
<%
	Object to = request.getAttribute("redirectto");
	String url = to == null ? "" : request.getContextPath() + StringUtil.XMLEscape(to.toString());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作成功</title></head>
<body>
	<h3>操作成功</h3>
	<p><a id="redirectto" href="<%=url%>"><%=url%></a></p>
</body>
</html>
