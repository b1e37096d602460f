<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.authorization.forms.SysAuthCategoryForm"%>
<%-- A new (add: save) or an existing (edit: update) category of roles. --%>
<%
	SysAuthCategoryForm form = (SysAuthCategoryForm) request.getAttribute("sysAuthCategoryForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthCategory")%></title></head>
<body>
	<h1><%=msg("table.sysAuthCategory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/authorization/sys_auth_category/sysAuthCategory.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="docCreatorId" value="<%=h(form.getDocCreatorId())%>">
		<p><label><%=msg("sysAuthCategory.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysAuthCategory.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
