<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%-- The default view of a published document (sysAnonymCommonForm). --%>
<%
	Object form = request.getAttribute("sysAnonymCommonForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=p(form, "fdName")%></title></head>
<body>
	<h1 id="fdName"><%=p(form, "fdName")%></h1>
	<p><%=msg("sysAnonymCommon.docAuthorName")%>: <span id="docAuthorName"><%=p(form, "docAuthorName")%></span></p>
	<p><%=msg("sysAnonymCommon.docPublishTime")%>: <span id="docPublishTime"><%=p(form, "docPublishTime")%></span></p>
	<p><%=msg("sysAnonymCommon.fdSummary")%>: <span id="fdSummary"><%=p(form, "fdSummary")%></span></p>
	<div id="docContent"><%=p(form, "docContent")%></div>
</body>
</html>
