<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/kms/common/jsp/props.jspf"%>
<%-- The search home: the search services (default first), the one chosen, and the hot words. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmsFtsearchConfig</title></head>
<body>
	<p id="searchList"><%=h(request.getAttribute("searchList"))%></p>
	<p id="configId"><%=h(request.getAttribute("configId"))%></p>
	<p id="hotwordList"><%=h(request.getAttribute("hotwordList"))%></p>
</body>
</html>
