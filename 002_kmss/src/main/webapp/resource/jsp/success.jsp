<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The global forward "success" of every action. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作成功</title></head>
<body>
	<h3>操作成功</h3>
	<%@ include file="messages.jspf"%>
</body>
</html>
