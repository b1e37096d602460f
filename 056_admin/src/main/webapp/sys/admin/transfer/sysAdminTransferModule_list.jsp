<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferModule"%>
<%-- The modules as the last transfer check saw them (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>模块</title>
</head>
<body>
	<table id="list" border="1">
		<tr><th>名称</th><th>路径</th><th>状态</th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			SysAdminTransferModule module = (SysAdminTransferModule) o; %>
		<tr><td><%=h(module.getFdName())%></td><td><%=h(module.getFdPath())%></td><td><%=h(module.getFdStatus())%></td></tr>
		<% } %>
	</table>
</body>
</html>
