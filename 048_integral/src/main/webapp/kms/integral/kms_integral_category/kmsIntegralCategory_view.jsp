<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralCategoryForm"%>
<%-- One row of KmsIntegralCategory. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralCategoryForm form = (KmsIntegralCategoryForm) request.getAttribute("kmsIntegralCategoryForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("kmsIntegralCategory.fdCateModulus")%>: <span id="fdCateModulus"><%=h(form.getFdCateModulus())%></span></p>
	<p><%=msg("kmsIntegralCategory.fdIntegralModuleId")%>: <span id="fdIntegralModuleId"><%=h(form.getFdIntegralModuleId())%></span></p>
	<p><%=msg("kmsIntegralCategory.fdHierarchyId")%>: <span id="fdHierarchyId"><%=h(form.getFdHierarchyId())%></span></p>
	<p><%=msg("kmsIntegralCategory.moduleKey")%>: <span id="moduleKey"><%=h(form.getModuleKey())%></span></p>
</body>
</html>
