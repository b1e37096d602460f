<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%-- All categories (public and the user's own) and the user's bookmarks, with the forms that
     add, change and delete them (each answers with the JSON of them all). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-bookmark");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do";
	JSONArray categories = (JSONArray) request.getAttribute("categories");
	JSONArray bookmarks = (JSONArray) request.getAttribute("bookmarks");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysBookmarkMain.editAll")%></title>
</head>
<body>
	<h1><%=msg("sysBookmarkMain.editAll")%></h1>
	<h2><%=msg("table.sysBookmarkCategory")%></h2>
	<table id="categories" border="1">
		<% for (Object o : categories) {
			JSONObject cate = (JSONObject) o; %>
		<tr>
			<td><%=h(cate.optString("text"))%></td>
			<td><%=h(cate.optString("value"))%></td>
			<td><%=h(cate.optString("parent"))%></td>
			<td><%=msg("1".equals(cate.optString("cateType")) ? "table.sysBookmarkPublicCategory" : "table.sysBookmarkPersonCategory")%></td>
			<td><a href="<%=action%>?method=deleteCategory&categoryId=<%=h(cate.optString("value"))%>"><%=msg("sysBookmark.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="updateCatogory">
		<label>id <input type="text" name="categoryId"></label>
		<label><%=msg("sysBookmarkCategory.fdName")%> <input type="text" name="categoryName"></label>
		<label><%=msg("sysBookmarkCategory.fdParent")%> <input type="text" name="parentId"></label>
		<input type="submit" value="<%=msg("sysBookmark.button.save")%>">
	</form>
	<h2><%=msg("table.sysBookmarkMain")%></h2>
	<table id="bookmarks" border="1">
		<% for (Object o : bookmarks) {
			JSONObject mark = (JSONObject) o; %>
		<tr>
			<td><%=h(mark.optString("text"))%></td>
			<td><%=h(mark.optString("url"))%></td>
			<td><%=h(mark.optString("value"))%></td>
			<td><%=h(mark.optString("parent"))%></td>
			<td><a href="<%=action%>?method=deleteBookmark&fdId=<%=h(mark.optString("value"))%>"><%=msg("sysBookmark.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="updateBookmark">
		<label>id <input type="text" name="bookmarkId"></label>
		<label><%=msg("sysBookmarkMain.docSubject")%> <input type="text" name="bookmarkName"></label>
		<label><%=msg("sysBookmarkMain.fdUrl")%> <input type="text" name="bookmarkUrl"></label>
		<label><%=msg("sysBookmarkMain.docCategory")%> <input type="text" name="parentId"></label>
		<input type="submit" value="<%=msg("sysBookmark.button.save")%>">
	</form>
</body>
</html>
