<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.model.SysSearchMain,com.sunbor.web.tag.Page"%>
<%-- The saved searches (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/search/search_main/sysSearchMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSearchMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysSearchMain")%></h1>
	<table id="list" border="1">
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) { SysSearchMain main = (SysSearchMain) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(main.getFdId())%>"><%=h(main.getFdName())%></a></td>
			<td><%=h(main.getFdModelName())%></td>
			<td><%=main.getFdCategory() == null ? "" : h(main.getFdCategory().getFdName())%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
