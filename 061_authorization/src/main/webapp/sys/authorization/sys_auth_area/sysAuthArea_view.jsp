<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthAreaForm"%>
<%-- One area. --%>
<%
	SysAuthAreaForm form = (SysAuthAreaForm) request.getAttribute("sysAuthAreaForm");
	String action = request.getContextPath() + "/sys/authorization/sys_auth_area/sysAuthArea.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysAuthArea.fdParent")%>: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p><%=msg("sysAuthArea.fdOrder")%>: <%=h(form.getFdOrder())%></p>
	<p><%=msg("sysAuthArea.fdIsAvailable")%>: <span id="fdIsAvailable"><%=h(form.getFdIsAvailable())%></span></p>
	<p><%=msg("sysAuthArea.authAreaOrg")%>: <span id="authAreaOrgNames"><%=h(form.getAuthAreaOrgNames())%></span></p>
	<p><%=msg("sysAuthArea.authAreaVisitor")%>: <span id="authAreaVisitorNames"><%=h(form.getAuthAreaVisitorNames())%></span></p>
	<p><%=msg("sysAuthArea.authAreaAdmin")%>: <span id="authAreaAdminNames"><%=h(form.getAuthAreaAdminNames())%></span></p>
	<p><%=msg("docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=h(form.getDocCreateTime())%></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("button.delete")%></a></p>
</body>
</html>
