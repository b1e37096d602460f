<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rss.forms.SysRssCategoryForm"%>
<%-- A new (add: save) or an existing (edit: update) RSS category. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rss");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysRssCategoryForm form = (SysRssCategoryForm) request.getAttribute("sysRssCategoryForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysRssCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysRssCategory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/rss/sys_rss_category/sysRssCategory.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysRssCategory.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysRssCategory.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysRssCategory.fdParent")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label>
			<span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><input type="submit" value="<%=msg("sysRss.button.save")%>"></p>
	</form>
</body>
</html>
