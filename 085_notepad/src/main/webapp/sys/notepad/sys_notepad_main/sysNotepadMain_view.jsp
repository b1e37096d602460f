<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.notepad.forms.SysNotepadMainForm"%>
<%-- One note (sysNotepadMainForm). --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(note.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(note.getDocSubject())%></h1>
	<p><%=msg("sysNotepadMain.docCreator")%>: <span id="docCreatorName"><%=h(note.getDocCreatorName())%></span>
		<%=msg("sysNotepadMain.docCreateTime")%>: <span id="docCreateTime"><%=h(note.getDocCreateTime())%></span></p>
	<pre id="docContent"><%=h(note.getDocContent())%></pre>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(note.getFdId())%>"><%=msg("sysNotepadMain.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(note.getFdId())%>"><%=msg("sysNotepadMain.button.delete")%></a>
		<a href="<%=action%>?method=list"><%=msg("table.sysNotepadMain")%></a></p>
</body>
</html>
