<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%-- A published document of dataView: its content (format html, attribute html) or its copy's
     form (attribute sysAnonymCommon). --%>
<%
	Object form = request.getAttribute("sysAnonymCommon");
	Object html = request.getAttribute("html");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=form == null ? "" : p(form, "fdName")%></title></head>
<body>
	<% if (html != null) { %>
	<div id="html"><%=html%></div>
	<% } else if (form != null) { %>
	<h1 id="fdName"><%=p(form, "fdName")%></h1>
	<p><%=msg("sysAnonymCommon.docAuthorName")%>: <span id="docAuthorName"><%=p(form, "docAuthorName")%></span></p>
	<p><%=msg("sysAnonymCommon.docPublishTime")%>: <span id="docPublishTime"><%=p(form, "docPublishTime")%></span></p>
	<div id="docContent"><%=p(form, "docContent")%></div>
	<% } %>
</body>
</html>
