<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%-- The answer of dataView when the published document is not found (message). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymMain")%></title></head>
<body>
	<p id="message"><%=h(request.getAttribute("message"))%></p>
</body>
</html>
