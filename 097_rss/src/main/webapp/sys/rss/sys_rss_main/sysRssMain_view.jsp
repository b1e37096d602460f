<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rss.forms.SysRssMainForm"%>
<%-- One RSS feed. --%>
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
	String action = request.getContextPath() + "/sys/rss/sys_rss_main/sysRssMain.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("sysRssMain.fdLink")%>: <span id="fdLink"><%=h(form.getFdLink())%></span></p>
	<p><%=msg("sysRssMain.docCategory")%>: <span id="docCategoryName"><%=h(form.getDocCategoryName())%></span></p>
	<p><%=msg("sysRssMain.fdOrder")%>: <%=h(form.getFdOrder())%></p>
	<p><%=msg("sysRss.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=msg("sysRss.docCreateTime")%>: <%=h(form.getDocCreateTime())%></p>
	<p><a href="<%=action%>?method=read&cid=<%=h(form.getFdId())%>"><%=msg("sysRssMain.read")%></a>
		<a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("sysRss.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("sysRss.button.delete")%></a></p>
</body>
</html>
