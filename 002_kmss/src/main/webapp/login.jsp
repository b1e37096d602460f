<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The login page: the form goes to the login filter of sys/authentication (authenticationProcessingFilter). --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Login</title>
</head>
<body>
	<h1>Login</h1>
	<% if (request.getParameter("login_error") != null) { %>
	<p id="login_error">Login failed: wrong user name or password.</p>
	<% } %>
	<form method="post" action="<%=request.getContextPath()%>/j_acegi_security_check">
		<p><label>User name <input type="text" name="j_username" autofocus></label></p>
		<p><label>Password <input type="password" name="j_password"></label></p>
		<p><input type="submit" value="Login"></p>
	</form>
</body>
</html>
