<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%@ page import="com.selnotix.kmss.km.collaborate.model.*"%>
<%-- The partners of a thread (kmCollaborateContext): each one's name, read and reply flags, and latest reply. --%>
<%
	KmCollaborateMain main = (KmCollaborateMain) request.getAttribute("kmCollaborateMain");
	List<?> rows = (List<?>) request.getAttribute("kmCollaborateContext");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>condition</title></head>
<body>
	<h1 id="docSubject"><%=main == null ? "" : h(main.getDocSubject())%></h1>
	<table id="list" border="1">
		<% if (rows != null) for (Object o : rows) {
			KmCollaborateContext c = (KmCollaborateContext) o;
			KmCollaboratePartnerInfo info = c.getKmCollaboratePartnerInfo();
			KmCollaborateMainReply reply = c.getKmCollaborateMainReply(); %>
		<tr>
			<td class="fdPerson"><%=h(info.getFdPerson().getFdName())%></td>
			<td class="fdIsRead"><%=h(info.getFdIsRead())%></td>
			<td class="fdIsReply"><%=h(info.getFdIsReply())%></td>
			<td class="reply"><%=reply == null ? "" : h(reply.getFdContent())%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
