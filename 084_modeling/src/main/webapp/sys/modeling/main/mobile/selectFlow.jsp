<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The quick create of a flow record on a phone: the form whose flow is to be chosen (fdAppModelId). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>selectFlow</title></head>
<body>
	<p id="fdAppModelId"><%=StringUtil.XMLEscape(String.valueOf(request.getAttribute("fdAppModelId")))%></p>
</body>
</html>
