<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthDefaultAreaForm"%>
<%-- The default area of one user. --%>
<%
	SysAuthDefaultAreaForm form = (SysAuthDefaultAreaForm) request.getAttribute("sysAuthDefaultAreaForm");
	String action = request.getContextPath() + "/sys/authorization/sys_auth_default_area/sysAuthDefaultArea.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthDefaultArea")%></title></head>
<body>
	<h1><%=msg("table.sysAuthDefaultArea")%></h1>
	<p><%=msg("sysAuthDefaultArea.loginUser")%>: <span id="loginUserName"><%=h(form.getLoginUserName())%></span></p>
	<p><%=msg("sysAuthDefaultArea.authArea")%>: <span id="authAreaName"><%=h(form.getAuthAreaName())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("button.delete")%></a></p>
</body>
</html>
