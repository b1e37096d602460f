<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveAuditNoteForm"%>
<%-- One KmImissiveAuditNote record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveAuditNoteForm form = (KmImissiveAuditNoteForm) request.getAttribute("kmImissiveAuditNoteForm");
	String action = request.getContextPath() + "/km/imissive/km_imissive_audit_note/kmImissiveAuditNote.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveAuditNote")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveAuditNote")%></h1>
	<p><%=msg("kmImissiveAuditNote.fdContent")%>: <span id="fdContent"><%=h(form.getFdContent())%></span></p>
	<p><%=msg("kmImissiveAuditNote.fdApprover")%>: <span id="fdApprover"><%=h(form.getFdApprover())%></span></p>
	<p><%=msg("kmImissiveAuditNote.fdApproverDept")%>: <span id="fdApproverDept"><%=h(form.getFdApproverDept())%></span></p>
	<p><%=msg("kmImissiveAuditNote.fdApprovalTime")%>: <span id="fdApprovalTime"><%=h(form.getFdApprovalTime())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.delete")%></a></p>
</body>
</html>
