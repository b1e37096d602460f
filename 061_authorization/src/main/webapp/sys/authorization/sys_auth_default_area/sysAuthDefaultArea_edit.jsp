<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthDefaultAreaForm"%>
<%-- A new (add: save) or an existing (edit: update) default area: the person's id, the area's id. --%>
<%
	SysAuthDefaultAreaForm form = (SysAuthDefaultAreaForm) request.getAttribute("sysAuthDefaultAreaForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthDefaultArea")%></title></head>
<body>
	<h1><%=msg("table.sysAuthDefaultArea")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/authorization/sys_auth_default_area/sysAuthDefaultArea.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysAuthDefaultArea.loginUser")%> <input type="text" name="loginUserId" value="<%=h(form.getLoginUserId())%>"></label>
			<%=h(form.getLoginUserName())%></p>
		<p><label><%=msg("sysAuthDefaultArea.authArea")%> <input type="text" name="authAreaId" value="<%=h(form.getAuthAreaId())%>"></label>
			<%=h(form.getAuthAreaName())%></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
