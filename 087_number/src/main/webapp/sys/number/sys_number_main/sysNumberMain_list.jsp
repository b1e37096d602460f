<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.number.model.SysNumberMain,com.sunbor.web.tag.Page"%>
<%-- The number rules (queryPage), of the module modelName when given. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-number");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/number/sys_number_main/sysNumberMain.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNumberMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysNumberMain")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysNumber.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysNumberMain.fdName")%></th>
			<th><%=msg("sysNumberMain.fdModelName")%></th>
			<th><%=msg("sysNumberMain.fdOrder")%></th>
			<th><%=msg("sysNumberMain.fdDefaultFlag")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysNumberMain row = (SysNumberMain) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%><%=bak%>"><%=h(row.getFdName())%></a></td>
			<td><%=h(row.getFdModelName())%></td>
			<td><%=h(row.getFdOrder())%></td>
			<td><%=h(row.getFdDefaultFlag())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
