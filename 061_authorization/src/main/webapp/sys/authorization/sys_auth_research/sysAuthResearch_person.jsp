<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthResearchForm"%>
<%-- The rights of a person (researchPerson, personId): the orgs he acts as and his system roles. --%>
<%
	SysAuthResearchForm form = (SysAuthResearchForm) request.getAttribute("sysAuthResearchForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysAuthResearch.person")%></title></head>
<body>
	<h1><%=msg("sysAuthResearch.person")%>: <span id="personName"><%=h(form.getPersonName())%></span></h1>
	<p><%=msg("sysAuthResearch.areaName")%>: <%=h(form.getAreaName())%></p>
	<p><%=msg("sysAuthResearch.authOrgNames")%>: <span id="authOrgNames"><%=h(form.getAuthOrgNames())%></span></p>
	<p><%=msg("sysAuthResearch.authRoleNames")%>: <span id="authRoleNames"><%=h(form.getAuthRoleNames())%></span></p>
</body>
</html>
