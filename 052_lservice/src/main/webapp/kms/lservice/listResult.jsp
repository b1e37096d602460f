<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page,com.selnotix.kmss.kms.lservice.model.PStudyCenter"%>
<%-- The study centre's page of medals and points (queryPage of PStudyCenter). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>study centre</title></head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) { PStudyCenter row = (PStudyCenter) o; %>
		<tr>
			<td><%=StringUtil.XMLEscape(row.getDocSubject() == null ? "" : row.getDocSubject())%></td>
			<td><%=StringUtil.XMLEscape(row.getFdName() == null ? "" : row.getFdName())%></td>
			<td><%=StringUtil.XMLEscape(row.getScore() == null ? "" : row.getScore())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
