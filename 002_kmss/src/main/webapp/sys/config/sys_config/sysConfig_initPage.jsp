<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%-- What system init initialises (initNames); the button runs every initialiser (systemInit). --%>
<%
	List<?> initNames = (List<?>) request.getAttribute("initNames");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("global.init.system")%></title>
</head>
<body>
	<h1><%=ResourceUtil.getString("global.init.system")%></h1>
	<ul id="initNames">
		<% for (Object name : initNames) { %>
		<li><%=StringUtil.XMLEscape(String.valueOf(name))%></li>
		<% } %>
	</ul>
	<form method="post" action="<%=request.getContextPath()%>/sys/config/sys_config/sysConfig.do?method=systemInit">
		<p><input type="submit" value="<%=ResourceUtil.getString("global.init.system")%>"></p>
	</form>
</body>
</html>
