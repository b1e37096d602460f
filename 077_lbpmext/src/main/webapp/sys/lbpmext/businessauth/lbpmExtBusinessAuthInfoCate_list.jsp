<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfoCate,com.sunbor.web.tag.Page"%>
<%-- The records (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-businessauth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmext/businessauth/lbpmExtBusinessAuthInfoCate.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuthInfoCate")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtBusinessAuthInfoCate")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("lbpmExtBusinessAuthInfoCate.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("lbpmExtBusinessAuthInfoCate.fdName")%></th>
			<th><%=msg("lbpmExtBusinessAuthInfoCate.fdParentId")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			LbpmExtBusinessAuthInfoCate m = (LbpmExtBusinessAuthInfoCate) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdName())%></a></td>
			<td><%=h(m.getFdParent() == null ? null : m.getFdParent().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
