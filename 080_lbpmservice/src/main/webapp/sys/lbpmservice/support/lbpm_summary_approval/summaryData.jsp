<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The processes a summary approval setting gathers for the user (datas), as JSON. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmSummaryApproval</title></head>
<body>
	<pre id="datas"><%=StringUtil.XMLEscape(String.valueOf(request.getAttribute("datas")))%></pre>
</body>
</html>
