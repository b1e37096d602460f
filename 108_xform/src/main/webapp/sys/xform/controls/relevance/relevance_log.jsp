<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map,com.sunbor.web.tag.Page"%>
<%-- The rights a relevance control passed on (detailInfo of viewRightDiffusionLog): document, main document, opener. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<?> rows = (List<?>) request.getAttribute("detailInfo");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>relevance log</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : rows) {
			Map<?, ?> row = (Map<?, ?>) o; %>
		<tr>
			<td><input type="checkbox" name="List_Selected" value="<%=h(row.get("fdId"))%>"></td>
			<td class="docSubject"><%=h(row.get("docSubject"))%></td>
			<td><a href="<%=request.getContextPath()%><%=h(row.get("actionUrl"))%>?method=view&fdId=<%=h(row.get("fdMainId"))%>"><%=h(row.get("mainSubject"))%></a></td>
			<td><%=h(row.get("docCreator"))%></td>
			<td class="authOpener"><%=h(row.get("authOpener"))%></td>
			<td><%=h(row.get("docCreateTime"))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
