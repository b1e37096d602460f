<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.KmssReturnPage,com.selnotix.kmss.util.KmssMessages"%>
<%@ page import="com.selnotix.kmss.sys.notepad.forms.SysNotepadMainForm"%>
<%-- A new note (method add / save) or a note to change (edit / update). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-notepad");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/notepad/sys_notepad_main/sysNotepadMain.do";
	SysNotepadMainForm note = (SysNotepadMainForm) request.getAttribute("sysNotepadMainForm");
	String method = request.getParameter("method");
	boolean isNew = "add".equals(method) || "save".equals(method) || "saveadd".equals(method);
	KmssMessages messages = KmssReturnPage.getInstance(request).getMessages();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotepadMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotepadMain")%></h1>
	<% if (messages != null && messages.hasError()) { %>
	<p id="errors"><%=h(messages)%></p>
	<% } %>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="<%=isNew ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(note.getFdId())%>">
		<p><label><%=msg("sysNotepadMain.docSubject")%> <input type="text" name="docSubject" value="<%=h(note.getDocSubject())%>"></label></p>
		<p><label><%=msg("sysNotepadMain.docContent")%><br><textarea name="docContent" rows="10" cols="60"><%=h(note.getDocContent())%></textarea></label></p>
		<p><input type="submit" value="<%=msg("sysNotepadMain.button.save")%>"></p>
	</form>
</body>
</html>
