<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthResearchForm"%>
<%-- The holders of a role (researchRole, roleId), with the roles it inherits. --%>
<%
	SysAuthResearchForm form = (SysAuthResearchForm) request.getAttribute("sysAuthResearchForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysAuthResearch.role")%></title></head>
<body>
	<h1><%=msg("sysAuthResearch.role")%>: <span id="roleName"><%=h(form.getRoleName())%></span></h1>
	<p><%=msg("sysAuthResearch.areaName")%>: <%=h(form.getAreaName())%></p>
	<p><%=msg("sysAuthRole.fdDescription")%>: <%=h(form.getMemo())%></p>
	<p><%=msg("sysAuthResearch.authRoleNames")%>: <span id="authRoleNames"><%=h(form.getAuthRoleNames())%></span></p>
	<p><%=msg("sysAuthResearch.authOrgNames")%>: <span id="authOrgNames"><%=h(form.getAuthOrgNames())%></span></p>
</body>
</html>
