<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.bookmark.forms.SysBookmarkCategoryForm"%>
<%-- One category, personal or public (the form of the action that forwarded here). --%>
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
	String action = request.getContextPath() + request.getAttribute("javax.servlet.forward.servlet_path");
	String marks = request.getContextPath() + "/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysBookmarkCategory.fdParent")%>: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p><%=msg("sysBookmarkCategory.fdOrder")%>: <%=h(form.getFdOrder())%></p>
	<p><%=msg("sysBookmark.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=msg("sysBookmark.docCreateTime")%>: <%=h(form.getDocCreateTime())%></p>
	<p><a href="<%=marks%>?method=list&cateid=<%=h(form.getFdId())%>"><%=msg("table.sysBookmarkMain")%></a>
		<a href="<%=marks%>?method=add&cateid=<%=h(form.getFdId())%>"><%=msg("sysBookmark.button.add")%></a>
		<a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("sysBookmark.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("sysBookmark.button.delete")%></a></p>
</body>
</html>
