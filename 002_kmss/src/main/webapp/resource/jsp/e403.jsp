<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The global forward "e403" of every action. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>无权访问</title></head>
<body>
	<h3>无权访问</h3>
	<%@ include file="messages.jspf"%>
</body>
</html>
