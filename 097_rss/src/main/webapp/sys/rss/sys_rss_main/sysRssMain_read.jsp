<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- Reads a feed (rssUrl): its content comes through the action's relay (method=proxy). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rss");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String rssUrl = (String) request.getAttribute("rssUrl");
	String proxy = request.getContextPath() + "/sys/rss/sys_rss_main/sysRssMain.do?method=proxy&url="
			+ (rssUrl == null ? "" : java.net.URLEncoder.encode(rssUrl, "UTF-8"));
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysRssMain.read")%></title>
</head>
<body>
	<h1><%=msg("sysRssMain.read")%></h1>
	<% if (StringUtil.isNotNull(rssUrl)) { %>
	<p><%=msg("sysRssMain.fdLink")%>: <span id="rssUrl"><%=h(rssUrl)%></span></p>
	<p><a id="content" href="<%=h(proxy)%>"><%=msg("sysRssMain.read.content")%></a></p>
	<iframe src="<%=h(proxy)%>" width="100%" height="600"></iframe>
	<% } %>
</body>
</html>
