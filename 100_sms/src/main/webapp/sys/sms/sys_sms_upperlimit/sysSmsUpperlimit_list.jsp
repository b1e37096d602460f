<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.model.SysSmsUpperlimit,com.selnotix.kmss.sys.organization.model.SysOrgElement,com.sunbor.web.tag.Page"%>
<%-- The monthly upper limits (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/sms/sys_sms_upperlimit/sysSmsUpperlimit.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsUpperlimit")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsUpperlimit")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysSmsUpperlimit.theSmsPersons")%></th>
			<th><%=msg("sysSmsUpperlimit.fdUpperlimit")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysSmsUpperlimit limit = (SysSmsUpperlimit) o;
			StringBuilder names = new StringBuilder();
			for (Object p : limit.getTheSmsPersons()) {
				names.append(names.length() == 0 ? "" : ";").append(((SysOrgElement) p).getFdName());
			} %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(limit.getFdId())%>"><%=h(names)%></a></td>
			<td><%=h(limit.getFdUpperlimit())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(limit.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(limit.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
