<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.person.forms.SysPersonFavoriteCategoryAllForm,com.selnotix.kmss.sys.person.forms.SysPersonFavoriteCategoryForm,java.util.Map"%>
<%-- The person's favourite categories of each module (edit: update). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-person");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysPersonFavoriteCategoryAllForm all = (SysPersonFavoriteCategoryAllForm) request.getAttribute("sysPersonFavoriteCategoryAllForm");
	Map<?, ?> names = (Map<?, ?>) request.getAttribute("modelNameMap");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.sys.person")%></title>
</head>
<body>
	<h1><%=msg("module.sys.person")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/person/sys_person_favorite_category/sysPersonFavoriteCategory.do">
		<input type="hidden" name="method" value="update">
		<% for (int i = 0; all != null && i < all.getCategories().size(); i++) { SysPersonFavoriteCategoryForm c = (SysPersonFavoriteCategoryForm) all.getCategories().get(i); %>
		<p><%=h(names == null ? null : names.get(c.getFdCategoryModel()))%>
			<input type="hidden" name="categories[<%=i%>].fdId" value="<%=h(c.getFdId())%>">
			<input type="text" name="categories[<%=i%>].fdCategoryModel" value="<%=h(c.getFdCategoryModel())%>">
			<input type="text" name="categories[<%=i%>].fdCategoryIds" value="<%=h(c.getFdCategoryIds())%>">
			<input type="text" name="categories[<%=i%>].fdCategoryNames" value="<%=h(c.getFdCategoryNames())%>"></p>
		<% } %>
		<p><input type="submit" value="<%=msg("sysPerson.button.save")%>"></p>
	</form>
</body>
</html>
