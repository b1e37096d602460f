<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.sunbor.web.tag.Page,java.util.List,java.util.Map"%>
<%-- The log of rights spread from a document to its related documents (detailInfo, paged by queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<Map<String, String>> rows = (List<Map<String, String>>) request.getAttribute("detailInfo");
	String ctx = request.getContextPath();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveSpreadAuthLog")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveSpreadAuthLog")%></h1>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveSpreadAuthLog.fdMainSubject")%></th>
			<th><%=msg("kmImissiveSpreadAuthLog.fdRelationSubject")%></th>
			<th><%=msg("kmImissiveSpreadAuthLog.fdAuthOpener")%></th>
			<th><%=msg("kmImissiveSpreadAuthLog.docCreator")%></th>
			<th><%=msg("kmImissiveSpreadAuthLog.docCreateTime")%></th>
		</tr>
		<% for (Map<String, String> row : rows) { %>
		<tr id="<%=h(row.get("fdId"))%>">
			<td><a href="<%=h(ctx + row.get("mainUrl"))%>"><%=h(row.get("mainSubject"))%></a></td>
			<td><a href="<%=h(ctx + row.get("actionUrl"))%>"><%=h(row.get("relationSubject"))%></a></td>
			<td><%=h(row.get("authOpener"))%></td>
			<td><%=h(row.get("docCreator"))%></td>
			<td><%=h(row.get("docCreateTime"))%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
</body>
</html>
