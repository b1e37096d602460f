<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole,com.sunbor.web.tag.Page"%>
<%-- The roles of a form (its fdAppModelId and type): each opens its load page. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-auth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String action = request.getContextPath() + "/sys/modeling/auth/sysModelingSimpleAuthRole.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysModelingAuthRole")%></title></head>
<body>
	<table id="list" border="1">
		<tr><th><%=msg("sysModelingAuthRole.fdName")%></th><th><%=msg("sysModelingAuthRole.fdOprName")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			SysModelingAuthRole r = (SysModelingAuthRole) o; %>
		<tr id="<%=h(r.getFdId())%>">
			<td><a href="<%=action%>?method=load&fdRoleId=<%=h(r.getFdId())%>"><%=h(r.getFdName())%></a></td>
			<td><%=h(r.getFdOprName())%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
