<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A model's table mapping written and the session rebuilt (updateTable), or its mapping printed (findConfig). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>config</title></head>
<body>
	<form action="<%=request.getContextPath()%>/sys/xform/xForm.do?method=updateTable" method="post">
		<input type="text" name="entityName" />
		<textarea name="hbm"></textarea>
		<input type="submit" />
	</form>
	<form action="<%=request.getContextPath()%>/sys/xform/xForm.do?method=findConfig" method="post">
		<input type="text" name="entityName" />
		<input type="submit" />
	</form>
</body>
</html>
