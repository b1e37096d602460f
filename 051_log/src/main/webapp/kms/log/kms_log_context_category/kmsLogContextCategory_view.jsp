<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogContextCategoryForm"%>
<%-- One record of KmsLogContextCategory. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("kmsLogContextCategory.fdParent")%>: <span id="fdParent"><%=h(form.getFdParent())%></span></p>
	<p><%=msg("kmsLogContextCategory.fdHierarchyId")%>: <span id="fdHierarchyId"><%=h(form.getFdHierarchyId())%></span></p>
	<p><%=msg("kmsLogContextCategory.moduleKey")%>: <span id="moduleKey"><%=h(form.getModuleKey())%></span></p>
	<p><%=msg("kmsLogContextCategory.docStatus")%>: <span id="docStatus"><%=h(form.getDocStatus())%></span></p>
</body>
</html>
