<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.model.SysSmsSortofpeople,com.selnotix.kmss.sys.organization.model.SysOrgElement,com.sunbor.web.tag.Page"%>
<%-- One's groups of frequent contacts (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/sms/sys_sms_sortofpeople/sysSmsSortofpeople.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsSortofpeople")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsSortofpeople")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysSmsSortofpeople.fdName")%></th>
			<th><%=msg("sysSmsSortofpeople.sortedPersons")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysSmsSortofpeople sort = (SysSmsSortofpeople) o;
			StringBuilder names = new StringBuilder();
			for (Object p : sort.getSortedPersons()) {
				names.append(names.length() == 0 ? "" : ";").append(((SysOrgElement) p).getFdName());
			} %>
		<tr>
			<td><%=h(sort.getFdName())%></td>
			<td><%=h(names)%></td>
			<td><a href="<%=action%>?method=delete&fdId=<%=h(sort.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
