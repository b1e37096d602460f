<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralCategoryForm"%>
<%-- A new (add: save) or an existing (edit: update) row of KmsIntegralCategory. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralCategory")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralCategory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/integral/kms_integral_category/kmsIntegralCategory.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsIntegralCategory.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("kmsIntegralCategory.fdCateModulus")%> <input type="text" name="fdCateModulus" value="<%=h(form.getFdCateModulus())%>"></label></p>
		<p><label><%=msg("kmsIntegralCategory.fdIntegralModuleId")%> <input type="text" name="fdIntegralModuleId" value="<%=h(form.getFdIntegralModuleId())%>"></label></p>
		<p><label><%=msg("kmsIntegralCategory.fdHierarchyId")%> <input type="text" name="fdHierarchyId" value="<%=h(form.getFdHierarchyId())%>"></label></p>
		<p><label><%=msg("kmsIntegralCategory.moduleKey")%> <input type="text" name="moduleKey" value="<%=h(form.getModuleKey())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsIntegral.button.save")%>"></p>
	</form>
</body>
</html>
