<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- How to search: the advanced search's use. --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>advanced search</title>
</head>
<body>
	<form id="advancedSearch" action="<%=request.getContextPath()%>/sys/ftsearch/searchBuilder.do?method=search" method="post">
		<input type="text" name="queryString">
	</form>
</body>
</html>
