<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.property.forms.SysPropertyCategoryForm"%>
<%-- A new (add, copy: save) or an existing (edit: update) category of property definitions. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysPropertyCategoryForm form = (SysPropertyCategoryForm) request.getAttribute("sysPropertyCategoryForm");
	boolean isAdd = !"edit".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysPropertyCategory</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/property/sys_property_category/sysPropertyCategory.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><input type="text" name="fdName" value="<%=h(form.getFdName())%>"></p>
		<p><input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></p>
		<p><input type="text" name="fdDesc" value="<%=h(form.getFdDesc())%>"></p>
		<p><input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"> <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
