<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.KmssReturnPage,com.selnotix.kmss.util.KmssMessages"%>
<%@ page import="com.selnotix.kmss.sys.agenda.forms.SysAgendaMainForm"%>
<%-- New agenda settings of a document (method add / save) or settings to change (edit / update). --%>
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
	String method = request.getParameter("method");
	boolean isNew = "add".equals(method) || "save".equals(method) || "saveadd".equals(method);
	KmssMessages messages = KmssReturnPage.getInstance(request).getMessages();
	// label, name property and value, formula property and value
	String[][] fields = {
		{ "sysAgendaMain.fdSubjectField", "fdSubjectField", agenda.getFdSubjectFieldName(), agenda.getFdSubjectFieldFormula() },
		{ "sysAgendaMain.fdBeginTimeField", "fdBeginTimeField", agenda.getFdBeginTimeFieldName(), agenda.getFdBeginTimeFieldFormula() },
		{ "sysAgendaMain.fdEndTimeField", "fdEndTimeField", agenda.getFdEndTimeFieldName(), agenda.getFdEndTimeFieldFormula() },
		{ "sysAgendaMain.fdNotifierIdField", "fdNotifierIdField", agenda.getFdNotifierIdFieldName(), agenda.getFdNotifierIdFieldFormula() },
		{ "sysAgendaMain.fdLocateField", "fdLocateField", agenda.getFdLocateFieldName(), agenda.getFdLocateFieldFormula() },
		{ "sysAgendaMain.fdConditionField", "fdConditionField", agenda.getFdConditionFieldName(), agenda.getFdConditionFieldFormula() } };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAgendaMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysAgendaMain")%></h1>
	<% if (messages != null && messages.hasError()) { %>
	<p id="errors"><%=h(messages)%></p>
	<% } %>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="<%=isNew ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(agenda.getFdId())%>">
		<p><label><%=msg("sysAgendaMain.fdModelName")%> <input type="text" name="fdModelName" value="<%=h(agenda.getFdModelName())%>"></label>
			<label><%=msg("sysAgendaMain.fdModelId")%> <input type="text" name="fdModelId" value="<%=h(agenda.getFdModelId())%>"></label></p>
		<p><label><%=msg("sysAgendaMain.fdNotifierSelectType")%> <input type="text" name="fdNotifierSelectType" value="<%=h(agenda.getFdNotifierSelectType())%>"></label></p>
		<table border="1">
			<tr><th></th><th><%=msg("sysAgendaMain.fieldName")%></th><th><%=msg("sysAgendaMain.fieldFormula")%></th></tr>
			<% for (String[] field : fields) { %>
			<tr><td><%=msg(field[0])%></td>
				<td><input type="text" name="<%=field[1]%>Name" value="<%=h(field[2])%>"></td>
				<td><input type="text" name="<%=field[1]%>Formula" value="<%=h(field[3])%>"></td></tr>
			<% } %>
		</table>
		<p><input type="submit" value="<%=msg("sysAgendaMain.button.save")%>"></p>
	</form>
</body>
</html>
