<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.web.SearchCondition,com.selnotix.kmss.sys.search.web.SearchConditionEntry"%>
<%-- The conditions of a module's search (searchConditionInfo); posts to method=result. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SearchCondition info = (SearchCondition) request.getAttribute("searchConditionInfo");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(info.getTitle())%></title>
</head>
<body>
	<h1><%=h(info.getTitle())%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/search/search.do">
		<input type="hidden" name="method" value="result">
		<input type="hidden" name="fdModelName" value="<%=h(request.getParameter("fdModelName"))%>">
		<% for (int i = 0; i < info.getEntries().size(); i++) { SearchConditionEntry e = (SearchConditionEntry) info.getEntries().get(i); %>
		<p><label><%=h(ResourceUtil.getString(e.getMessageKey()))%> <input type="text" name="v1_<%=i%>"></label></p>
		<% } %>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
