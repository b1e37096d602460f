<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote"%>
<%-- One audit note to change (lbpmAuditNote); the old text is kept under historyAuditNoteId. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmAuditNote note = (LbpmAuditNote) request.getAttribute("lbpmAuditNote");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmAuditNote</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmservice/support/lbpm_audit_note/lbpmAuditNote.do">
		<input type="hidden" name="method" value="updateAuditNote">
		<input type="hidden" name="fdId" value="<%=h(note == null ? null : note.getFdId())%>">
		<input type="hidden" name="historyAuditNoteId" value="<%=h(request.getAttribute("historyAuditNoteId"))%>">
		<p><label>fdAuditNote <textarea name="fdAuditNote"><%=h(note == null ? null : note.getFdAuditNote())%></textarea></label></p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
