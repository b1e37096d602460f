<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthRoleForm"%>
<%-- The holders of a system role (update): org element ids and names, each separated by ";". --%>
<%
	SysAuthRoleForm form = (SysAuthRoleForm) request.getAttribute("sysAuthRoleForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(text(form.getFdName()))%></title></head>
<body>
	<h1><%=h(text(form.getFdName()))%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/authorization/sys_auth_sys_role/sysAuthSysRole.do">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdName" value="<%=h(form.getFdName())%>">
		<input type="hidden" name="fdAlias" value="<%=h(form.getFdAlias())%>">
		<input type="hidden" name="fdType" value="<%=h(form.getFdType())%>">
		<input type="hidden" name="fdDescription" value="<%=h(form.getFdDescription())%>">
		<p><label><%=msg("sysAuthRole.fdOrgElement")%> <input type="text" name="fdOrgElementIds" value="<%=h(form.getFdOrgElementIds())%>"></label>
			<input type="text" name="fdOrgElementNames" value="<%=h(form.getFdOrgElementNames())%>"></p>
		<p><label><%=msg("sysAuthRole.fdInhRole")%> <input type="text" name="fdInhRoleIds" value="<%=h(form.getFdInhRoleIds())%>"></label>
			<%=h(form.getFdInhRoleNames())%></p>
		<input type="hidden" name="fdAuthAssignIds" value="<%=h(form.getFdAuthAssignIds())%>">
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
