<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%@ page import="com.selnotix.kmss.km.asset.util.UploadResultBean"%>
<%-- An Excel sheet to import (method=importExcel), then the counts and messages of the import (result). --%>
<%
	UploadResultBean result = (UploadResultBean) request.getAttribute("result");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>import</title></head>
<body>
	<% if (result != null) { %>
	<p id="result"><%=result.getSuccessCount()%> / <%=result.getFailCount()%> / <%=result.getIgnoreCount()%></p>
	<% for (String m : result.getErrorMsgs().values()) { %><p class="message"><%=h(m)%></p><% } %>
	<% } %>
	<form method="post" enctype="multipart/form-data" action="<%=action(request)%>">
		<input type="hidden" name="method" value="importExcel">
		<input type="file" name="file"> <input type="submit" value="import">
	</form>
</body>
</html>
