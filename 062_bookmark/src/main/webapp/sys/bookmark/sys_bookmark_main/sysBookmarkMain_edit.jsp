<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.bookmark.forms.SysBookmarkMainForm"%>
<%-- A new (add: save) or an existing (edit: update) bookmark. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysBookmarkMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysBookmarkMain")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdModelName" value="<%=h(form.getFdModelName())%>">
		<input type="hidden" name="fdModelId" value="<%=h(form.getFdModelId())%>">
		<p><label><%=msg("sysBookmarkMain.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("sysBookmarkMain.fdUrl")%> <input type="text" name="fdUrl" value="<%=h(form.getFdUrl())%>"></label></p>
		<p><label><%=msg("sysBookmarkMain.docCategory")%> <input type="text" name="docCategoryId" value="<%=h(form.getDocCategoryId())%>"></label>
			<span id="docCategoryName"><%=h(form.getDocCategoryName())%></span></p>
		<p><input type="submit" value="<%=msg("sysBookmark.button.save")%>"></p>
	</form>
</body>
</html>
