<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil"%>
<%-- Binds another mobile number (updatePhone) with the code sent to it. Answers JSON. --%>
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
		<input type="hidden" name="method" value="updatePhone">
		<p><label><%=msg("sysAuthenVerify.fdPhone")%> <input type="text" name="fdPhone"></label></p>
		<p><label><%=msg("sysAuthenVerify.vcode")%> <input type="text" name="vcode"></label></p>
		<p><input type="submit" value="<%=msg("sysAuthenVerify.button.save")%>"></p>
	</form>
	<form method="post" action="<%=action%>?method=sendMobileValidationCode">
		<p><label><%=msg("sysAuthenVerify.fdPhone")%> <input type="text" name="mobile"></label>
			<input type="submit" value="<%=msg("sysAuthenVerify.button.sendCode")%>"></p>
	</form>
</body>
</html>
