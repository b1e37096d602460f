<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.modeling.auth.forms.SysModelingAuthRoleForm"%>
<%-- A role (add or edit, edit and editopr): its fields, its creator, and for type 2 the application roles it may give. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-auth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysModelingAuthRoleForm form = (SysModelingAuthRoleForm) request.getAttribute("sysModelingAuthRoleForm");
	Map<?, ?> appRoles = form.getFdAuthAssignAllMap();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysModelingAuthRole")%></title></head>
<body>
	<h1><%=msg("table.sysModelingAuthRole")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/auth/sys_auth_role/sysModelingAuthRole.do">
		<input type="hidden" name="method" value="<%="add".equals(request.getParameter("method")) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysModelingAuthRole.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysModelingAuthRole.fdType")%> <input type="text" name="fdType" value="<%=h(form.getFdType())%>"></label></p>
		<p><label><%=msg("sysModelingAuthRole.fdDescription")%> <input type="text" name="fdDescription" value="<%=h(form.getFdDescription())%>"></label></p>
		<p><%=msg("sysModelingAuthRole.fdCreator")%>: <span id="fdCreatorName"><%=h(form.getFdCreatorName())%></span></p>
		<% if (appRoles != null) { %>
		<ul id="appRoles"><%=msg("sysModelingAuthRole.appRoles")%>
			<% for (Map.Entry<?, ?> e : appRoles.entrySet()) { %>
			<li><%=h(e.getKey())%>: <%=h(((Map<?, ?>) e.getValue()).size())%></li>
			<% } %>
		</ul>
		<% } %>
		<p><input type="submit" value="<%=ResourceUtil.getString("button.save")%>"></p>
	</form>
</body>
</html>
