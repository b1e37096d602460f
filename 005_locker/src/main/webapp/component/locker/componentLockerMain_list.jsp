<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.component.locker.model.ComponentLockerMain,com.sunbor.web.tag.Page"%>
<%-- The locks (queryPage), all or those held longer than 30 minutes; the ticked ones are released. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "component-locker");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/component/locker/componentLockerMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.component.locker")%></title>
</head>
<body>
	<p><a href="<%=action%>?method=listAllLockers"><%=msg("tree.componentLockerMain.all")%></a>
		<a href="<%=action%>?method=listTimeoutLockers"><%=msg("tree.componentLockerMain.timeout")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("componentLockerMain.list.empty")%></p>
	<% } else { %>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="releaseLockers">
		<table id="list" border="1">
			<tr><th></th><th><%=msg("componentLockerMain.fdModelName")%></th><th><%=msg("componentLockerMain.fdModelId")%></th>
				<th><%=msg("componentLockerMain.fdLockerOwner")%></th><th><%=msg("componentLockerMain.fdLockedTime")%></th></tr>
			<% for (Object o : queryPage.getList()) {
				ComponentLockerMain locker = (ComponentLockerMain) o; %>
			<tr><td><input type="checkbox" name="List_Selected" value="<%=h(locker.getFdId())%>"></td>
				<td><%=h(locker.getFdModelName())%></td><td><%=h(locker.getFdModelId())%></td>
				<td><%=h(locker.getFdLockerOwner())%></td><td><%=h(locker.getFdLockedTime())%></td></tr>
			<% } %>
		</table>
		<p><input type="submit" value="<%=msg("botton.componentLockerMain.release")%>"></p>
	</form>
	<% } %>
</body>
</html>
