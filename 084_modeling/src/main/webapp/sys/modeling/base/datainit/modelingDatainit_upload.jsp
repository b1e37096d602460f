<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The upload of an exported zip (importPage with no import running). --%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/modelingDatainitMain.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>import</title></head>
<body>
	<form id="upload" method="post" enctype="multipart/form-data" action="<%=action%>?method=startImport">
		<input type="file" name="initfile">
		<input type="submit">
	</form>
</body>
</html>
