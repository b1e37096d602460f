<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveSendMain,com.sunbor.web.tag.Page"%>
<%-- Sent documents (list, listChildren): queryPage; fdstatus when the list asks for the published ones. --%>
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
<head><meta charset="UTF-8"><title>kmImissiveSendMain</title></head>
<body>
	<p>fdstatus: <span id="fdstatus"><%=h(request.getAttribute("fdstatus"))%></span></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=ResourceUtil.getString("kmImissive.list.empty", "km-imissive")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmImissiveSendMain doc = (KmImissiveSendMain) o; %>
		<tr id="<%=h(doc.getFdId())%>">
			<td><%=h(doc.getDocSubject())%></td>
			<td><%=h(doc.getDocStatus())%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
