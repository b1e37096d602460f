<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The global forward "e404" of every action. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页面不存在</title></head>
<body>
	<h3>页面不存在</h3>
	<%@ include file="messages.jspf"%>
</body>
</html>
