<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.model.*,java.util.*"%>
<%-- The rankings (searchTop, searchListUp*: the newest tags and the lists 1-3 of the calculation;
     searchTop: per category too) and the tag cloud's categories (searchCloud); the other forwards
     only open the page. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%!
	static String name(Object o) {
		SysTagTags tag = o instanceof SysTagTopLog ? ((SysTagTopLog) o).getFdSysTagTags() : (SysTagTags) o;
		return tag == null ? "" : h(tag.getFdName());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTagTopLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysTagTopLog")%></h1>
	<% for (String list : new String[] { "topFirstList", "topSecondList", "topThirdList", "topFourthList" }) {
		List rows = (List) request.getAttribute(list);
		if (rows == null) continue; %>
	<ol id="<%=list%>">
		<% for (Object o : rows) { %><li><%=name(o)%></li><% } %>
	</ol>
	<% } %>
	<% List categoryList = (List) request.getAttribute("categoryList");
	if (categoryList != null) for (Object o : categoryList) {
		for (Map.Entry<SysTagCategory, List<SysTagTopLog>> e : ((Map<SysTagCategory, List<SysTagTopLog>>) o).entrySet()) { %>
	<h2 class="category"><%=h(e.getKey().getFdName())%></h2>
	<ol><% for (SysTagTopLog log : e.getValue()) { %><li><%=name(log)%></li><% } %></ol>
	<% } } %>
	<% for (String list : new String[] { "listCategoryShow", "listCategoryShowMore" }) {
		List rows = (List) request.getAttribute(list);
		if (rows == null) continue; %>
	<ul id="<%=list%>">
		<% for (Object o : rows) { %><li><%=h(((SysTagCategory) o).getFdName())%></li><% } %>
	</ul>
	<% } %>
</body>
</html>
