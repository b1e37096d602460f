<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%-- An attachment that cannot be shown anonymously (msg). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymMain")%></title></head>
<body>
	<p id="msg"><%=h(request.getAttribute("msg"))%></p>
</body>
</html>
