<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="org.springframework.security.web.WebAttributes, com.selnotix.kmss.util.StringUtil"%>
<%-- The login form: posts j_username and j_password to the authentication processing filter,
     which comes back here with login_error when they are refused. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<%
	if (request.getParameter("login_error") != null) {
		Object e = session.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
		String msg = e instanceof Exception ? ((Exception) e).getMessage() : null;
%>
	<p id="login_error">登录失败<%=msg == null ? "" : "：" + StringUtil.XMLEscape(msg)%></p>
<%
	}
%>
	<form method="post" action="<%=request.getContextPath()%>/j_acegi_security_check">
<%	Object lastUser = request.getParameter("login_error") == null ? null : session.getAttribute("SPRING_SECURITY_LAST_USERNAME"); %>
		<p><label>用户名 <input type="text" name="j_username" value="<%=lastUser == null ? "" : StringUtil.XMLEscape(lastUser.toString())%>"></label></p>
		<p><label>密码 <input type="password" name="j_password"></label></p>
<%	if ("yes".equals(session.getAttribute("need_validation_code"))) { %>
		<p><label>验证码 <input type="text" name="j_validation_code"></label> <img src="<%=request.getContextPath()%>/vcode"></p>
<%	} %>
		<input type="hidden" name="j_redirectto" value="<%=request.getParameter("j_redirectto") == null ? "" : StringUtil.XMLEscape(request.getParameter("j_redirectto"))%>">
		<p><input type="submit" value="登录"></p>
	</form>
</body>
</html>
