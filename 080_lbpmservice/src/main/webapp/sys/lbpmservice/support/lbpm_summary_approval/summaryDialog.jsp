<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The summary approval dialog: the pending documents (data) and the labels of its buttons (optionButtom), as JSON. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmSummaryApproval</title></head>
<body>
	<pre id="data"><%=StringUtil.XMLEscape(String.valueOf(request.getAttribute("data")))%></pre>
	<pre id="optionButtom"><%=StringUtil.XMLEscape(String.valueOf(request.getAttribute("optionButtom")))%></pre>
</body>
</html>
