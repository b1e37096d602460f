<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.model.SysTagMain,com.selnotix.kmss.sys.tag.model.SysTagMainRelation"%>
<%-- The tag records of documents (queryPage): list, and listOverView (by tag name, module, subject). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTagMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysTagMain")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysTag.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysTagMain.docSubject")%></th>
			<th><%=msg("sysTagMain.fdModelName")%></th>
			<th><%=msg("sysTagMain.fdTagNames")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysTagMain main = (SysTagMain) o; %>
		<tr>
			<td><a href="<%=request.getContextPath()%>/sys/tag/sys_tag_main/sysTagMain.do?method=view&fdId=<%=h(main.getFdId())%>"><%=h(main.getDocSubject())%></a></td>
			<td><%=h(main.getFdModelName())%></td>
			<td><% if (main.getSysTagMainRelationList() != null) for (SysTagMainRelation r : main.getSysTagMainRelationList()) { %><%=h(r.getFdTagName())%>; <% } %></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
