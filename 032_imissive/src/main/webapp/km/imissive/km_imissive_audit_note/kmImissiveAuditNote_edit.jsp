<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveAuditNoteForm"%>
<%-- A new (add: save) or an existing (edit: update) KmImissiveAuditNote record. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveAuditNote")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveAuditNote")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_audit_note/kmImissiveAuditNote.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmImissiveAuditNote.fdContent")%> <input type="text" name="fdContent" value="<%=h(form.getFdContent())%>"></label></p>
		<p><label><%=msg("kmImissiveAuditNote.fdApprover")%> <input type="text" name="fdApprover" value="<%=h(form.getFdApprover())%>"></label></p>
		<p><label><%=msg("kmImissiveAuditNote.fdApproverDept")%> <input type="text" name="fdApproverDept" value="<%=h(form.getFdApproverDept())%>"></label></p>
		<p><label><%=msg("kmImissiveAuditNote.fdApprovalTime")%> <input type="text" name="fdApprovalTime" value="<%=h(form.getFdApprovalTime())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmImissive.button.save")%>"></p>
	</form>
</body>
</html>
