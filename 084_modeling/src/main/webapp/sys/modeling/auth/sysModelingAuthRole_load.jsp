<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole"%>
<%-- One role and its members (load), or the roles given together (loadBatch: ids and names); ajaxSave sets the members. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-auth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysModelingAuthRole role = (SysModelingAuthRole) request.getAttribute("role");
	String action = request.getContextPath() + "/sys/modeling/auth/sysModelingSimpleAuthRole.do?method=ajaxSave";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysModelingAuthRole")%></title></head>
<body>
	<% if (role != null) { %>
	<h1 id="fdName"><%=h(role.getFdName())%></h1>
	<p><%=msg("sysModelingAuthRole.fdOprName")%>: <span id="fdOprName"><%=h(role.getFdOprName())%></span></p>
	<% } else { %>
	<h1 id="names"><%=h(request.getAttribute("names"))%></h1>
	<% } %>
	<p id="showValues" hidden><%=h(request.getAttribute("showValues"))%></p>
	<p id="fdExtendJson" hidden><%=h(request.getAttribute("fdExtendJson"))%></p>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="fdRoleId" value="<%=h(role != null ? role.getFdId() : request.getAttribute("ids"))%>">
		<input type="hidden" name="oprLogic" value="0">
		<input type="text" name="fdOrgElementIds" value="<%=h(request.getAttribute("orgElementIds"))%>">
		<span id="orgElementNames"><%=h(request.getAttribute("orgElementNames"))%></span>
		<input type="submit" value="<%=ResourceUtil.getString("button.save")%>">
	</form>
</body>
</html>
