<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.model.SysSmsSorts,com.sunbor.web.tag.Page"%>
<%-- The categories of the address book (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/sms/sys_sms_sorts/sysSmsSorts.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsSorts")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsSorts")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysSmsMain.fdCreator")%></th>
			<th><%=msg("sysSmsMain.docCreateTime")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysSmsSorts sort = (SysSmsSorts) o; %>
		<tr>
			<td><%=sort.getFdCreator() == null ? "" : h(sort.getFdCreator().getFdName())%></td>
			<td><%=h(DateUtil.convertDateToString(sort.getDocCreateTime(), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
			<td><a href="<%=action%>?method=delete&fdId=<%=h(sort.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
