<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil"%>
<%-- Where method=name redirects after sending the names to the behaviour-analysis server (the redirect carries no answer). --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("sys.profile.behavior.name", "sys-profile-behavior")%></title>
</head>
<body>
	<h1><%=ResourceUtil.getString("sys.profile.behavior.name", "sys-profile-behavior")%></h1>
</body>
</html>
