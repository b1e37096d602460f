<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.List,com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage"%>
<%@ include file="/fssc/base/resource/page.jspf"%>
<%-- What an import found wrong (messages), a row per message with its details. --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("fssc-base", "button.import")%></title>
</head>
<body>
	<ul id="messages">
	<% for (Object o : (List<?>) request.getAttribute("messages")) {
		FsscBaseImportMessage m = (FsscBaseImportMessage) o; %>
		<li><%=h(m.getMessage())%><% if (m.getMoreMessages() != null) for (String more : m.getMoreMessages()) { %> <span><%=h(more)%></span><% } %></li>
	<% } %>
	</ul>
</body>
</html>
