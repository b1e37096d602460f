<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rss.forms.SysRssCategoryForm"%>
<%-- One RSS category. --%>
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
	String action = request.getContextPath() + "/sys/rss/sys_rss_category/sysRssCategory.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysRssCategory.fdParent")%>: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p><%=msg("sysRssCategory.fdOrder")%>: <%=h(form.getFdOrder())%></p>
	<p><%=msg("sysRss.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=msg("sysRss.docCreateTime")%>: <%=h(form.getDocCreateTime())%></p>
	<p><a href="<%=request.getContextPath()%>/sys/rss/sys_rss_main/sysRssMain.do?method=list&cateid=<%=h(form.getFdId())%>"><%=msg("sysRssCategory.feeds")%></a>
		<a href="<%=request.getContextPath()%>/sys/rss/sys_rss_main/sysRssMain.do?method=add&cateid=<%=h(form.getFdId())%>"><%=msg("sysRss.button.add")%></a>
		<a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("sysRss.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("sysRss.button.delete")%></a></p>
</body>
</html>
