<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The admin tool's entries: the list of monthly tables and its repair. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>admin tool</title></head>
<body>
	<p><a href="<%=request.getContextPath()%>/kms/log/kms_log_config/kmsLogConfig.do?method=listMTData">listMTData</a></p>
	<form method="post" action="<%=request.getContextPath()%>/kms/log/kms_log_config/kmsLogConfig.do">
		<input type="hidden" name="method" value="updateMTData">
		<p><input type="submit" value="updateMTData"></p>
	</form>
</body>
</html>
