<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogContextCategoryForm"%>
<%-- A new (add: save) or an existing (edit: update) record of KmsLogContextCategory. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogContextCategoryForm form = (KmsLogContextCategoryForm) request.getAttribute("kmsLogContextCategoryForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogContextCategory")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogContextCategory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_context_category/kmsLogContextCategory.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsLogContextCategory.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("kmsLogContextCategory.fdParent")%> <input type="text" name="fdParent" value="<%=h(form.getFdParent())%>"></label></p>
		<p><label><%=msg("kmsLogContextCategory.fdHierarchyId")%> <input type="text" name="fdHierarchyId" value="<%=h(form.getFdHierarchyId())%>"></label></p>
		<p><label><%=msg("kmsLogContextCategory.moduleKey")%> <input type="text" name="moduleKey" value="<%=h(form.getModuleKey())%>"></label></p>
		<p><label><%=msg("kmsLogContextCategory.docStatus")%> <input type="text" name="docStatus" value="<%=h(form.getDocStatus())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
