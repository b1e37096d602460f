<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.model.SysTagMain,com.selnotix.kmss.sys.tag.model.SysTagMainRelation"%>
<%-- Search by tag (searchMain: the form; search: the documents with all the tags, queryPage;
     searchRelaTag: the related tags, relaTagList). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	java.util.List relaTagList = (java.util.List) request.getAttribute("relaTagList");
	String queryString = request.getParameter("queryString");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysTag.search")%></title>
</head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/sys/tag/sys_tag_main/sysTagMain.do">
		<input type="hidden" name="method" value="search">
		<input type="hidden" name="queryType" value="normal">
		<p><label><%=msg("sysTag.search")%> <input type="text" name="queryString" value="<%=h(queryString)%>"></label>
			<input type="submit" value="<%=msg("sysTag.search")%>"></p>
	</form>
	<% if (queryPage != null && queryPage.getList() != null) { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysTagMain main = (SysTagMain) o; %>
		<tr><td><a href="<%=h(main.getFdUrl())%>"><%=h(main.getDocSubject())%></a></td><td><%=h(main.getFdModelName())%></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getTotalrows()%></p>
	<% } %>
	<% if (relaTagList != null) for (Object o : relaTagList) { %>
	<p class="relaTag"><%=h(((SysTagMainRelation) o).getFdTagName())%></p>
	<% } %>
</body>
</html>
