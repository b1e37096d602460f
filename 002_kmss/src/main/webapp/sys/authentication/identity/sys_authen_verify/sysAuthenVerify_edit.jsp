<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil"%>
<%-- Sets the second password (save): twice, with the code of the image vcode.jsp. Answers JSON. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-authentication-identity");
	}
%>
<%
	String action = request.getContextPath() + "/sys/authentication/identity/sys_authen_verify/sysAuthenVerify.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAuthenVerify")%></title>
</head>
<body>
	<h1><%=msg("table.sysAuthenVerify")%></h1>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="save">
		<p><label><%=msg("sysAuthenVerify.fdVerifyPwd")%> <input type="password" name="fdVerifyPwd"></label></p>
		<p><label><%=msg("sysAuthenVerify.fdVerifyQpwd")%> <input type="password" name="fdVerifyQpwd"></label></p>
		<p><label><%=msg("sysAuthenVerify.fdVerifyNumber")%> <input type="text" name="fdVerifyNumber"></label>
			<img src="<%=request.getContextPath()%>/sys/authentication/identity/sys_authen_verify/vcode.jsp" alt=""></p>
		<p><input type="submit" value="<%=msg("sysAuthenVerify.button.save")%>"></p>
	</form>
</body>
</html>
