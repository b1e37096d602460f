<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The forward successAndRedirect: done, and the page (request attribute redirectto) to go on to, or the
	script (request attribute runScript) that opens it. --%>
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
	<% if (request.getAttribute("runScript") != null) { %><script id="runScript"><%=request.getAttribute("runScript")%></script><% } %>
</body>
</html>
