<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.agenda.model.SysAgendaMain,com.sunbor.web.tag.Page"%>
<%-- The agenda settings of the documents (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-agenda");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/agenda/sys_agenda_main/sysAgendaMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAgendaMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysAgendaMain")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("sysAgendaMain.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysAgendaMain.list.empty")%></p>
	<% } else { %>
	<form method="post" action="<%=action%>">
	<input type="hidden" name="method" value="deleteall">
	<table id="list" border="1">
		<tr>
			<th></th>
			<th><%=msg("sysAgendaMain.fdModelName")%></th>
			<th><%=msg("sysAgendaMain.fdModelId")%></th>
			<th><%=msg("sysAgendaMain.fdSubjectField")%></th>
			<th><%=msg("sysAgendaMain.fdBeginTimeField")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysAgendaMain agenda = (SysAgendaMain) o; %>
		<tr>
			<td><input type="checkbox" name="List_Selected" value="<%=h(agenda.getFdId())%>"></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(agenda.getFdId())%>"><%=h(agenda.getFdModelName())%></a></td>
			<td><%=h(agenda.getFdModelId())%></td>
			<td><%=h(agenda.getFdSubjectFieldName())%></td>
			<td><%=h(agenda.getFdBeginTimeFieldName())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(agenda.getFdId())%>"><%=msg("sysAgendaMain.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(agenda.getFdId())%>"><%=msg("sysAgendaMain.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><input type="submit" value="<%=msg("sysAgendaMain.button.delete")%>"></p>
	</form>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
