<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The create-table SQL made from a function's answer fields, for one database connection. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>SQL</title></head>
<body>
	<pre id="sql"><%=StringUtil.XMLEscape(String.valueOf(request.getAttribute("sql")))%></pre>
</body>
</html>
