<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogDocContextForm"%>
<%-- A new (add: save) or an existing (edit: update) record of KmsLogDocContext. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogDocContextForm form = (KmsLogDocContextForm) request.getAttribute("kmsLogDocContextForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogDocContext")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogDocContext")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_doc_context/kmsLogDocContext.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsLogDocContext.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("kmsLogDocContext.docMainId")%> <input type="text" name="docMainId" value="<%=h(form.getDocMainId())%>"></label></p>
		<p><label><%=msg("kmsLogDocContext.fdCategoryId")%> <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label></p>
		<p><label><%=msg("kmsLogDocContext.fdAuthor")%> <input type="text" name="fdAuthor" value="<%=h(form.getFdAuthor())%>"></label></p>
		<p><label><%=msg("kmsLogDocContext.fdAuthorName")%> <input type="text" name="fdAuthorName" value="<%=h(form.getFdAuthorName())%>"></label></p>
		<p><label><%=msg("kmsLogDocContext.docStatus")%> <input type="text" name="docStatus" value="<%=h(form.getDocStatus())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
