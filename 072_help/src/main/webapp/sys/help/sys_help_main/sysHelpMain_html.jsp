<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%-- The help of a page (findHTMLById): the document's catalog tree (json), the text of the
     document (docContent, its published HTML) and the catalogs beside the page's one (indexData). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(request.getAttribute("docSubject"))%></title></head>
<body>
	<h1 id="docSubject"><%=h(request.getAttribute("docSubject"))%></h1>
	<p id="targetId"><%=h(request.getAttribute("targetId"))%></p>
	<pre id="tree"><%=h(request.getAttribute("json"))%></pre>
	<pre id="index"><%=h(request.getAttribute("indexData"))%></pre>
	<div id="docContent"><%=request.getAttribute("docContent") == null ? "" : request.getAttribute("docContent")%></div>
</body>
</html>
