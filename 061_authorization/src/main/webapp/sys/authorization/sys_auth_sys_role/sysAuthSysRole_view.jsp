<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthRoleForm"%>
<%-- One system role and the org elements that hold it. --%>
<%
	SysAuthRoleForm form = (SysAuthRoleForm) request.getAttribute("sysAuthRoleForm");
	String action = request.getContextPath() + "/sys/authorization/sys_auth_sys_role/sysAuthSysRole.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(text(form.getFdName()))%></title></head>
<body>
	<h1 id="fdName"><%=h(text(form.getFdName()))%></h1>
	<p><%=msg("sysAuthRole.fdAlias")%>: <span id="fdAlias"><%=h(form.getFdAlias())%></span></p>
	<p><%=msg("sysAuthRole.fdDescription")%>: <%=h(text(form.getFdDescription()))%></p>
	<p><%=msg("sysAuthRole.fdOrgElement")%>: <span id="fdOrgElementNames"><%=h(form.getFdOrgElementNames())%></span></p>
	<p><%=msg("sysAuthRole.fdInhRole")%>: <span id="fdInhRoleNames"><%=h(form.getFdInhRoleNames())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a></p>
</body>
</html>
