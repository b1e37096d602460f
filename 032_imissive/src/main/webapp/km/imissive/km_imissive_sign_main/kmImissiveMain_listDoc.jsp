<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveData"%>
<%-- The user's documents of all kinds, to approve or approved (listDoc) or to read (listRead): queryPage of KmImissiveData. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>documents</title>
</head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmImissiveData data = (KmImissiveData) o; %>
		<tr id="<%=h(data.getFdId())%>">
			<td><%=h(data.getDocSubject())%></td>
			<td><%=h(data.getFdDocNum())%></td>
			<td><%=h(data.getFdType())%></td>
			<td><%=h(data.getFdDrafter())%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
