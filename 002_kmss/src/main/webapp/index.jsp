<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The home page, shown after login. --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Home</title>
</head>
<body>
	<h1>Home</h1>
	<p id="user">Logged in as <%=com.selnotix.kmss.util.UserUtil.getUserName(request)%></p>
	<p><a href="<%=request.getContextPath()%>/logout.jsp">Logout</a></p>
</body>
</html>
