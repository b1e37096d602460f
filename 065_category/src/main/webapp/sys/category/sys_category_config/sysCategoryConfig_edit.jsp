<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.*,com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.category.forms.SysCategoryConfigForm"%>
<%-- The category settings (saveConfig): for each model that has categories (modelNameList) and each
     saved one, "1" when its categories carry rights. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-category");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysCategoryConfigForm form = (SysCategoryConfigForm) request.getAttribute("sysCategoryConfigForm");
	Set<Object> models = new TreeSet<Object>(form.getMap().keySet());
	models.addAll((List<?>) request.getAttribute("modelNameList"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.SysCategoryConfig")%></title></head>
<body>
	<h1><%=msg("table.SysCategoryConfig")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/category/sys_category_config/sysCategoryConfig.do">
		<input type="hidden" name="method" value="saveConfig">
		<table id="models" border="1">
			<tr><th><%=msg("sysCategoryConfig.model")%></th><th><%=msg("sysCategoryConfig.auth")%></th></tr>
			<% for (Object model : models) { %>
			<tr><td><%=h(model)%></td><td><input type="text" name="value(<%=h(model)%>)" value="<%=h(form.getValue((String) model))%>"></td></tr>
			<% } %>
		</table>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
