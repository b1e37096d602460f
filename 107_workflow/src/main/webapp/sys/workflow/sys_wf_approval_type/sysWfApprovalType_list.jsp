<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalType,com.sunbor.web.tag.Page"%>
<%-- The approval types of a module (fdModelName, fdKey) that are not deleted (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-workflow");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/workflow/sys_wf_approval_type/sysWfApprovalType.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysWfApprovalType")%></title>
</head>
<body>
	<h1><%=msg("table.sysWfApprovalType")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysWfApprovalType.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysWfApprovalType.fdName")%></th>
			<th><%=msg("sysWfApprovalType.fdOrder")%></th>
			<th><%=msg("sysWfApprovalType.fdProhibitDraftor")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysWfApprovalType type = (SysWfApprovalType) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(type.getFdId())%>"><%=h(type.getFdName())%></a></td>
			<td><%=h(type.getFdOrder())%></td>
			<td><%=h(type.getFdProhibitDraftor())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
