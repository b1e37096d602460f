<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthAreaForm"%>
<%-- A new (add: save; parentId starts below that area) or an existing (edit: update) area; the
     org elements are ids separated by ";". --%>
<%
	SysAuthAreaForm form = (SysAuthAreaForm) request.getAttribute("sysAuthAreaForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthArea")%></title></head>
<body>
	<h1><%=msg("table.sysAuthArea")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/authorization/sys_auth_area/sysAuthArea.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdIsAvailable" value="<%=h(form.getFdIsAvailable())%>">
		<input type="hidden" name="fdCreateRole" value="<%=h(form.getFdCreateRole())%>">
		<p><label><%=msg("sysAuthArea.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysAuthArea.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysAuthArea.fdParent")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label>
			<span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><label><%=msg("sysAuthArea.authAreaOrg")%> <input type="text" name="authAreaOrgIds" value="<%=h(form.getAuthAreaOrgIds())%>"></label></p>
		<p><label><%=msg("sysAuthArea.authAreaVisitor")%> <input type="text" name="authAreaVisitorIds" value="<%=h(form.getAuthAreaVisitorIds())%>"></label></p>
		<p><label><%=msg("sysAuthArea.authAreaAdmin")%> <input type="text" name="authAreaAdminIds" value="<%=h(form.getAuthAreaAdminIds())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
