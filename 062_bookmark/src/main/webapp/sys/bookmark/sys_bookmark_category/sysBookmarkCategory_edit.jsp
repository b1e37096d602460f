<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.bookmark.forms.SysBookmarkCategoryForm"%>
<%-- A new (add: save) or an existing (edit: update) category, personal or public. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-bookmark");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Object personForm = request.getAttribute("sysBookmarkPersonCategoryForm");
	SysBookmarkCategoryForm form = (SysBookmarkCategoryForm) (personForm != null ? personForm
			: request.getAttribute("sysBookmarkCategoryForm"));
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysBookmarkCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysBookmarkCategory")%></h1>
	<form method="post" action="<%=request.getContextPath()%><%=request.getAttribute("javax.servlet.forward.servlet_path")%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysBookmarkCategory.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysBookmarkCategory.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysBookmarkCategory.fdParent")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label>
			<span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><input type="submit" value="<%=msg("sysBookmark.button.save")%>"></p>
	</form>
</body>
</html>
