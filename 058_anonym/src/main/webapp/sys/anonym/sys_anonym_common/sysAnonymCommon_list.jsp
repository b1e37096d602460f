<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.anonym.model.SysAnonymCommon,com.sunbor.web.tag.Page"%>
<%-- The common copies of published documents (queryPage). --%>
<%
	String action = request.getContextPath() + "/sys/anonym/sys_anonym_common/sysAnonymCommon.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymCommon")%></title></head>
<body>
	<h1><%=msg("table.sysAnonymCommon")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th><%=msg("sysAnonymCommon.fdName")%></th><th><%=msg("sysAnonymCommon.fdModelName")%></th><th><%=msg("sysAnonymCommon.docCreateTime")%></th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysAnonymCommon common = (SysAnonymCommon) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(common.getFdId())%>"><%=h(common.getFdName())%></a></td>
			<td><%=h(common.getFdModelName())%></td>
			<td><%=h(common.getDocCreateTime())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(common.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(common.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
