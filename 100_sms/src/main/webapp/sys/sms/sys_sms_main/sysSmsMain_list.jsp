<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.model.SysSmsMain,com.selnotix.kmss.sys.organization.model.SysOrgPerson,com.sunbor.web.tag.Page"%>
<%-- One's short messages (queryPage): all, those to userId / parentId, of docStatus, or of the day time. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/sms/sys_sms_main/sysSmsMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsMain")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysSmsMain.docContent")%></th>
			<th><%=msg("sysSmsMain.fdRecPersons")%></th>
			<th><%=msg("sysSmsMain.docStatus")%></th>
			<th><%=msg("sysSmsMain.docCreateTime")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysSmsMain sms = (SysSmsMain) o;
			StringBuilder to = new StringBuilder();
			for (SysOrgPerson p : sms.getFdRecPersons()) {
				to.append(to.length() == 0 ? "" : ";").append(p.getFdName());
			} %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(sms.getFdId())%>"><%=h(sms.getDocContent())%></a></td>
			<td><%=h(to)%> <%=h(sms.getFdOutRecPersons())%></td>
			<td><%=h(sms.getDocStatus())%></td>
			<td><%=h(DateUtil.convertDateToString(sms.getDocCreateTime(), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
