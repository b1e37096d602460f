<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rss.forms.SysRssMainForm"%>
<%-- A new (add: save) or an existing (edit: update) RSS feed; add with cateid starts in that category. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rss");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysRssMainForm form = (SysRssMainForm) request.getAttribute("sysRssMainForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysRssMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysRssMain")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/rss/sys_rss_main/sysRssMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysRssMain.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("sysRssMain.fdLink")%> <input type="text" name="fdLink" size="80" value="<%=h(form.getFdLink())%>"></label></p>
		<p><label><%=msg("sysRssMain.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysRssMain.docCategory")%> <input type="text" name="docCategoryId" value="<%=h(form.getDocCategoryId())%>"></label>
			<span id="docCategoryName"><%=h(form.getDocCategoryName())%></span></p>
		<p><input type="submit" value="<%=msg("sysRss.button.save")%>"></p>
	</form>
</body>
</html>
