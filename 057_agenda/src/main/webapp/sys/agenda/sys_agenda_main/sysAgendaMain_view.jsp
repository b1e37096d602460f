<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.agenda.forms.SysAgendaMainForm"%>
<%-- One document's agenda settings (sysAgendaMainForm): for each part of an agenda entry the
     field that gives it, by name and formula. --%>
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
	SysAgendaMainForm agenda = (SysAgendaMainForm) request.getAttribute("sysAgendaMainForm");
	String[][] fields = {
		{ "sysAgendaMain.fdSubjectField", agenda.getFdSubjectFieldName(), agenda.getFdSubjectFieldFormula() },
		{ "sysAgendaMain.fdBeginTimeField", agenda.getFdBeginTimeFieldName(), agenda.getFdBeginTimeFieldFormula() },
		{ "sysAgendaMain.fdEndTimeField", agenda.getFdEndTimeFieldName(), agenda.getFdEndTimeFieldFormula() },
		{ "sysAgendaMain.fdNotifierIdField", agenda.getFdNotifierIdFieldName(), agenda.getFdNotifierIdFieldFormula() },
		{ "sysAgendaMain.fdLocateField", agenda.getFdLocateFieldName(), agenda.getFdLocateFieldFormula() },
		{ "sysAgendaMain.fdConditionField", agenda.getFdConditionFieldName(), agenda.getFdConditionFieldFormula() } };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAgendaMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysAgendaMain")%></h1>
	<p><%=msg("sysAgendaMain.fdModelName")%>: <span id="fdModelName"><%=h(agenda.getFdModelName())%></span>
		<%=msg("sysAgendaMain.fdModelId")%>: <span id="fdModelId"><%=h(agenda.getFdModelId())%></span></p>
	<p><%=msg("sysAgendaMain.fdNotifierSelectType")%>: <%=h(agenda.getFdNotifierSelectType())%></p>
	<table id="fields" border="1">
		<tr><th></th><th><%=msg("sysAgendaMain.fieldName")%></th><th><%=msg("sysAgendaMain.fieldFormula")%></th></tr>
		<% for (String[] field : fields) { %>
		<tr><td><%=msg(field[0])%></td><td><%=h(field[1])%></td><td><%=h(field[2])%></td></tr>
		<% } %>
	</table>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(agenda.getFdId())%>"><%=msg("sysAgendaMain.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(agenda.getFdId())%>"><%=msg("sysAgendaMain.button.delete")%></a>
		<a href="<%=action%>?method=list"><%=msg("table.sysAgendaMain")%></a></p>
</body>
</html>
