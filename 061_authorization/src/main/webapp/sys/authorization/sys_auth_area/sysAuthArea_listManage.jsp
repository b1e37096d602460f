<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.model.SysAuthArea,com.sunbor.web.tag.Page"%>
<%-- The areas the user administers, each followed by the areas below it (getManageAreas). --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_area/sysAuthArea.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysAuthArea.manage")%></title></head>
<body>
	<h1><%=msg("sysAuthArea.manage")%></h1>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<ul id="list">
		<% for (Object o : queryPage.getList()) {
			SysAuthArea area = (SysAuthArea) o; %>
		<li><a href="<%=action%>?method=view&fdId=<%=h(area.getFdId())%>"><%=h(area.getFdName())%></a></li>
		<% } %>
	</ul>
	<% } %>
</body>
</html>
