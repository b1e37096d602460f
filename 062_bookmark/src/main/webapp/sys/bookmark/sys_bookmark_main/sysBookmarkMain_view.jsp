<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.bookmark.forms.SysBookmarkMainForm"%>
<%-- One bookmark. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-bookmark");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysBookmarkMainForm form = (SysBookmarkMainForm) request.getAttribute("sysBookmarkMainForm");
	String action = request.getContextPath() + "/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do";
	String url = form.getFdUrl() == null ? "" : form.getFdUrl();
	if (url.startsWith("/")) {
		url = request.getContextPath() + url;
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("sysBookmarkMain.fdUrl")%>: <a id="fdUrl" href="<%=h(url)%>"><%=h(form.getFdUrl())%></a></p>
	<p><%=msg("sysBookmarkMain.docCategory")%>: <span id="docCategoryName"><%=h(form.getDocCategoryName())%></span></p>
	<p><%=msg("sysBookmark.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=msg("sysBookmark.docCreateTime")%>: <%=h(form.getDocCreateTime())%></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("sysBookmark.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("sysBookmark.button.delete")%></a>
		<a href="<%=action%>?method=list"><%=msg("table.sysBookmarkMain")%></a></p>
</body>
</html>
